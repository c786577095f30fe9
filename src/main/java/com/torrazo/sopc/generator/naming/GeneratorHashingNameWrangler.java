/*
 * Builds a tree of the module hierarchy under a root and gives every node a unique generated name
 * during construction. Nodes are visited breadth-first; for each one, a shared table first makes
 * sure its hash is not already used by a different parameter string of the same class and version,
 * bumping the node's nonce until it is free. Then the name is chosen: the root name for the root,
 * the stored name for fixed nodes, the bare class name for the DUT in testbench mode, and
 * otherwise prefix, class, version and hash joined with underscores. Because all of this happens
 * in the constructor, the public rebuildStructure builds a fresh wrangler rather than changing
 * this one.
 */
package com.torrazo.sopc.generator.naming;

import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getElementClassNameFromData;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getKey;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getParent;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getStringFromVersion;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.tree.IInstanceDataBuilder;
import com.torrazo.sopc.generator.tree.ITreeNode;
import com.torrazo.sopc.generator.tree.SystemTreeBuilder;
import com.torrazo.sopcmodel.extensions.IUseTestBenchNamingPattern;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

public class GeneratorHashingNameWrangler extends GenerationNameWranglerBase implements INameWrangler
{
   /**
    * Row is class name and version joined with an underscore, column is a hash, and the value is
    * the parameter string that claimed that hash. It is shared by all nodes of one build, so two
    * nodes with identical parameter strings may share a hash and so a name.
    */
   private Table<String, String, String> classAndSHAtoParam = HashBasedTable.create();

   /**
    * True only for a non-null module whose IUseTestBenchNamingPattern extension is present and
    * reports true.
    */
   private UseTestBenchPredicate useTestBench = new UseTestBenchPredicate();

   public GeneratorHashingNameWrangler(final IModule root, final IModuleGenerateFileSets3.IGenerationFileSetInfo kind,
         final boolean prependRootToNames, final boolean testBench, final String dutName, final String rootName)
   {
      super(root, kind, prependRootToNames, testBench, dutName, rootName);
      // Uses the default InstanceDataBuilder for this fileset kind; the tree and every name exist
      // once construction returns.
      rebuildStructure(new InstanceData.InstanceDataBuilder(kind));
   }

   protected GeneratorHashingNameWrangler(final IModule root, final IModuleGenerateFileSets3.IGenerationFileSetInfo kind,
         final boolean prependRootToNames, final boolean testBench, final String dutName,
         final String rootName, final IInstanceDataBuilder builder)
   {
      super(root, kind, prependRootToNames, testBench, dutName, rootName);
      // Lets a subclass supply its own builder for the per-node instance data.
      rebuildStructure(builder);
   }

   private void buildUniqueHashes()
   {
      for (final ITreeNode<IModule, InstanceData> loopTree : tree().getBreadthFirstSubTreeTraversal())
      {
         final InstanceData nodeData = loopTree.getData();
         // This must run first, because the generated name embeds the hash that collision handling
         // may change.
         updateUntilNoCollisions(nodeData);
         // do this *after* updateUntilNoCollisions has made sure that we have a unique SHA
         generateUniqueName(getKey(loopTree), nodeData);
      }
   }

   private void generateUniqueName(final IModule module, final InstanceData nodeData)
   {
      final String nameToGenerate;
      // The root is checked before the fixed flag, so the root always takes the root name even
      // when its data is fixed.
      if (isRoot(module))
      {
         nameToGenerate = getRootName();
      }
      else if (nodeData.isFixed())
      {
         nameToGenerate = nodeData.getUniqueName();
      }
      else
      {
         final String rootPrependString = determineRootNameForModule(module);
         final String elementClassName = getElementClassNameFromData(nodeData);
         final String versionString = getStringFromVersion(getElementClassVersionFromData(nodeData));
         // In testbench mode, a module whose class name equals dutName keeps that bare name. For
         // example, with dutName "cpu", a "cpu" node is named just "cpu", with no prefix, version
         // or hash.
         if (testbench && elementClassName.equals(dutName))
         {
            nameToGenerate = elementClassName;
         }
         else
         {
            // Example: prefix "sys", class "uart", version numbers 1 and 2 (rendered "12") and
            // hash h1 give "sys_uart_12_h1".
            nameToGenerate = underscoreJoiner.join(rootPrependString, elementClassName, versionString, nodeData
                  .getHashValue());
         }
      }
      nodeData.setUniqueName(nameToGenerate);
   }

   @Override
   public String getGeneratedName(final IModule requestor)
   {
      return super.getGeneratedName(requestor);
   }

   /**
    * Returns null when usePrepend says no. Otherwise it returns the root name, or in testbench
    * mode the class name of the first module on the path to this one that is not itself and does
    * not use testbench naming.
    */
   private String determineRootNameForModule(final IModule module)
   {
      String rootPrependString = null;
      if (usePrepend(module))
      {
         if (!testbench)
         {
            rootPrependString = getRootName();
         }
         else
         {
            final IModule dutModule =
                  walkToModule(module, Predicates.not(useTestBench), Predicates.not(Predicates.equalTo(module)));
            rootPrependString = getElementClassName(dutModule);
         }
      }
      return rootPrependString;
   }

   /**
    * The predicates are combined with AND, and the first module along tree().getPath(end) that
    * satisfies all of them wins. Returns null if none does.
    */
   private IModule walkToModule(final IModule end, final Predicate<IModule>... predicates)
   {
      final Predicate<IModule> predicate = Predicates.and(predicates);
      for (final IModule child : tree().getPath(end))
      {
         if (predicate.apply(child))
         {
            return child;
         }
      }
      return null;
   }

   /**
    * Prepending needs prependRootToNames and a parent that does not use testbench naming. A node
    * without a parent yields a null parent, which the predicate treats as false, so the flag alone
    * decides.
    */
   private boolean usePrepend(final IModule module)
   {
      boolean prepend = prependRootToNames;
      final IModule parent = getKey(getParent(node(module)));
      prepend &= !useTestBench.apply(parent);
      return prepend;
   }

   private void updateUntilNoCollisions(final InstanceData nodeData)
   {
      final String elementClass = getElementClassNameFromData(nodeData);
      final String versionString = getStringFromVersion(getElementClassVersionFromData(nodeData));

      final String elementClassAndVersion = underscoreJoiner.join(elementClass, versionString);
      final String parameterString = nodeData.getParameterString();
      String hashedParameterString = nodeData.getHashValue();
      // The loop runs while the hash is held by a different parameter string and the node is not
      // fixed. For example, if uart_12 params "A" own h1 and params "B" also hash to h1, the B
      // node's nonce is bumped until its hash differs.
      while (classAndSHAtoParam.get(elementClassAndVersion, hashedParameterString) != null
            && !classAndSHAtoParam.get(elementClassAndVersion, hashedParameterString).equals(parameterString)
            && !nodeData.isFixed())
      {
         hashedParameterString = nodeData.updateNonce().getHashValue();
      }
      // Records ownership of the final hash. For a fixed node this may overwrite an entry owned by
      // a different parameter string.
      classAndSHAtoParam.put(elementClassAndVersion, hashedParameterString, parameterString);
   }

   private void rebuildStructure(final IInstanceDataBuilder builder)
   {
      // Submodules are gathered into the system tree before hashing, because names are assigned
      // while walking the module tree.
      systemTree = new SystemTreeBuilder(root, builder);
      systemTree.gatherSubmodules(root);
      buildUniqueHashes();
   }

   @Override
   public INameWrangler rebuildStructure(final IModule requestor,
         final IModuleGenerateFileSets3.IGenerationFileSetInfo filesetKind)
   {
      // The requestor becomes the new root and the same naming flags are reused. It always uses
      // the default instance data builder, even if this instance was made with a custom one.
      return new GeneratorHashingNameWrangler(requestor, filesetKind, prependRootToNames, testbench, dutName, rootName);
   }

   private class UseTestBenchPredicate implements Predicate<IModule>
   {
      @Override
      public boolean apply(final IModule module)
      {
         IUseTestBenchNamingPattern tbNaming = null;
         if (module != null)
         {
            tbNaming = module.getExtension(IUseTestBenchNamingPattern.class);
         }
         return tbNaming != null && tbNaming.getUseTestBenchNamingPattern();
      }
   }
}
