/*
 * Declares what the generator asks of a naming strategy for each module: generated and parent
 * names, whether a name is fixed, instance paths as a string or a list, class name and version
 * string, library and directory paths, and the underlying unique tree. rebuildStructure returns a
 * wrangler for a given requestor and fileset kind.
 */
package com.torrazo.sopc.generator.naming;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.sopc.generator.tree.IUniqueTree;

import java.util.List;

/**
 * Wrangles the names from the significant aspects of an IElement.
 */
public interface INameWrangler
{
   public String getGeneratedName(IModule requestor);

   public String getParentGeneratedName(IModule requestor);

   public boolean isFixedName(IModule requestor);

   public INameWrangler rebuildStructure(IModule requestor, IModuleGenerateFileSets3.IGenerationFileSetInfo filesetKind);

   public String getInstancePathString(IModule source);

   public List<String> getInstancePathArray(IModule source);

   public String getElementClassName(IModule source);

   public boolean isRoot(IModule module);

   public String getLibraryPath(IModule requestor);

   public String getDirectoryPath(IModule requestor);

   public String getElementClassVersionString(IModule requestor);

   /**
    * The node data type is picked by the caller and not checked, so asking for the wrong type
    * fails only when the data is used.
    */
   @SuppressWarnings("unchecked")
   public <NODEDATA> IUniqueTree<IModule, NODEDATA> tree();

}
