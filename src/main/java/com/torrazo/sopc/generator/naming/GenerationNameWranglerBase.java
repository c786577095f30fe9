/*
 * Derives instance paths, generated names, HDL library names and output directories for the
 * modules of a generated system. It reads per-instance data from the instance tree that systemTree
 * supplies. Path queries walk tree().getPath and map each module to its name. Class name, version,
 * unique name and the fixed flag come from the InstanceData on the requestor's node. Library paths
 * resolve recursively: wrappers defer to their parent or inner module, a fixed-library extension
 * takes the name directly, and any other module joins an optional root name, class name and
 * version with underscores.
 */
package com.torrazo.sopc.generator.naming;

import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getData;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getElementClassNameFromData;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getInnerModule;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getKey;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getParent;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.getStringFromVersion;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.isAddHdlInstanceWrapper;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.isFixed;
import static com.torrazo.sopc.generator.naming.NameWranglerCombinators.isLocalWrapper;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IFixedHdlLibraryName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.infrastructure.common.QuartusIni;
import com.torrazo.infrastructure.common.QuartusPrime;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.GeneratorUtils;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.tree.ITreeNode;
import com.torrazo.sopc.generator.tree.IUniqueTree;
import com.torrazo.sopc.generator.tree.SystemTreeBuilder;
import com.google.common.base.Joiner;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;

public abstract class GenerationNameWranglerBase implements INameWrangler
{
   /**
    * skipNulls drops a null part together with its separator, so join(null, "uart", "1.0") gives
    * "uart_1.0" rather than "null_uart_1.0".
    */
   static final Joiner underscoreJoiner = Joiner.on('_').skipNulls();
   final IModuleGenerateFileSets3.IGenerationFileSetInfo kind;

   final IModule root;

   final boolean testbench;

   final String dutName;

   /**
    * When true, library names in the general branch start with the root name, unless the ini or
    * Pro check later replaces them.
    */
   boolean prependRootToNames = false;

   /**
    * A non-blank value overrides both the root module's generated name and the class-derived root
    * name used in library paths.
    */
   String rootName = "";

   /**
    * Not assigned in this class; tree() dereferences it, so every tree-backed query needs it set
    * first.
    */
   SystemTreeBuilder systemTree;

   protected GenerationNameWranglerBase(final IModule root, final IModuleGenerateFileSets3.IGenerationFileSetInfo kind,
         final boolean prependRootToNames, final boolean testbench, final String testBenchDutName,
         final String rootName)
   {
      this.kind = kind;
      this.root = root;
      this.prependRootToNames = prependRootToNames;
      this.testbench = testbench;
      this.rootName = rootName;
      this.dutName = testBenchDutName;
   }

   @Override
   public final boolean isRoot(final IModule requestor)
   {
      // Identity comparison, so a distinct but equal module object is not treated as the root.
      return root == requestor;
   }

   @Override
   public final String getInstancePathString(final IModule requestor)
   {
      return getPathNames(requestor, Collectors.joining("."));
   }

   @Override
   public final List<String> getInstancePathArray(final IModule requestor)
   {
      return getPathNames(requestor, Collectors.toList());
   }

   /**
    * Shared by the string and list forms. A path root, cpu, uart yields "root.cpu.uart" with the
    * joining collector, or a three-element list.
    */
   private <T> T getPathNames(final IModule requestor, final Collector<? super String, ?, T> collect)
   {
      final Iterable<IModule> moduleInOrder = tree().getPath(requestor);
      final Stream<IModule> moduleStream = StreamSupport.stream(moduleInOrder.spliterator(), false);
      final Stream<String> nameStream = moduleStream.map(IElement::getName);
      return nameStream.collect(collect);
   }

   protected ITreeNode<IModule, InstanceData> node(final IModule element)
   {
      return tree().node(element);
   }

   @Override
   @SuppressWarnings("unchecked")
   public IUniqueTree<IModule, InstanceData> tree()
   {
      return systemTree.getInstanceTree();
   }

   @Override
   public final String getElementClassName(final IModule requestor)
   {
      final ITreeNode<IModule, InstanceData> node = node(requestor);
      return getElementClassNameFromData(getData(node));
   }

   final IVersion getElementClassVersionFromData(final InstanceData nodeData)
   {
      // Missing node data gives a null version, which getStringFromVersion then converts.
      IVersion version = null;
      if (nodeData != null)
      {
         version = nodeData.getVersion();
      }
      return version;
   }

   @Override
   public final String getElementClassVersionString(final IModule requestor)
   {
      return getStringFromVersion(getElementClassVersionFromData(getData(node(requestor))));
   }

   @Override
   public String getGeneratedName(final IModule requestor)
   {
      // A blank rootName lets the root fall through to its node's unique name like any other
      // module. Null is returned when the node has no data.
      if (isRoot(requestor) && StringUtils.isNotBlank(rootName))
      {
         return rootName;
      }
      final InstanceData data = getData(node(requestor));
      if (data != null)
      {
         return data.getUniqueName();
      }
      return null;
   }

   final String getRootName()
   {
      final String nameToGenerate;
      if (StringUtils.isBlank(rootName))
      {
         // Falls back to the class name recorded on the tree root's data.
         nameToGenerate = getElementClassNameFromData(tree().getRoot().getData());
      }
      else
      {
         nameToGenerate = rootName;
      }
      return nameToGenerate;
   }

   @Override
   public final String getLibraryPath(final IModule requestor)
   {
      return getLibraryPath(requestor, prependRootToNames);
   }

   /**
    * Branch order matters: the root check comes first, then the wrapper checks. As a result, a
    * wrapper that also carries a fixed library extension still takes its parent's or inner
    * module's name.
    */
   private final String getLibraryPath(final IModule requestor, final boolean prependRootName)
   {
      String libraryName = "";
      if (isRoot(requestor))
      {
         libraryName = getRootName();
      }
      else if (isAddHdlInstanceWrapper(requestor))
      {
         // An AddHdlInstance wrapper shares its parent's library name, recursing with the same
         // prefix flag.
         final IModule parentModule = getKey(getParent(node(requestor)));
         libraryName = getLibraryPath(parentModule, prependRootName);
      }
      else if (isLocalWrapper(requestor))
      {
         libraryName = getLibraryPath(getInnerModule(requestor), prependRootName);
      }
      else if (isFixedHdlNameProvided(requestor))
      {
         final IFixedHdlLibraryName libName = getFixedHdlLibraryExtenstion(requestor);
         libraryName = libName.getFixedHdlLibraryName();
      }
      else
      {
         String rootString = null;
         if (prependRootName)
         {
            rootString = getRootName();
         }
         String versionString = null;
         // A blank version becomes null so the joiner omits it, avoiding a trailing underscore.
         if (StringUtils.isNotBlank(getElementClassVersionString(requestor)))
         {
            versionString = getElementClassVersionString(requestor);
         }
         libraryName = underscoreJoiner.join(rootString, getElementClassName(requestor), versionString);
         // Here the root prefix is discarded even when prependRootName is true. Root "sys", class
         // "uart" and version "1.0" give "sys_uart_1.0" normally but "uart_1.0" under this branch.
         if (QuartusIni.getInstance().isEnabled("qsys_enable_qhd_compatible_hdl")
               || QuartusPrime.instance().isPro())
         {
            libraryName = underscoreJoiner.join(getElementClassName(requestor), versionString);
         }
      }
      return libraryName;
   }

   private boolean isFixedHdlNameProvided(final IModule requestor)
   {
      final IFixedHdlLibraryName libName = getFixedHdlLibraryExtenstion(requestor);
      return libName != null;
   }

   private IFixedHdlLibraryName getFixedHdlLibraryExtenstion(final IModule requestor)
   {
      // A module-level extension takes precedence over one on the element class.
      final IFixedHdlLibraryName libFromModule = requestor.getExtension(IFixedHdlLibraryName.class);
      final IFixedHdlLibraryName libFromClass =
            requestor.getElementClass().getExtension(IFixedHdlLibraryName.class);

      if (libFromModule != null)
      {
         return libFromModule;
      }
      else if (libFromClass != null)
      {
         return libFromClass;
      }
      return null;
   }

   @Override
   public final String getDirectoryPath(final IModule requestor)
   {
      // The directory always uses the library name without the root prefix, whatever
      // prependRootToNames says.
      String libraryName = getLibraryPath(requestor, false);
      // The root, and wrappers whose parent is the root, get no library folder of their own.
      if (isRoot(requestor) || isVariationParentRoot(requestor))
      {
         libraryName = null;
      }
      final String genTargetShort = GeneratorUtils.getDirectoryForTarget(kind.getFileSetTarget());

      // With libraryName null, the result is just the target directory; otherwise it is
      // library/target.
      return Joiner.on('/').skipNulls().join(libraryName, genTargetShort);
   }

   private boolean isVariationParentRoot(final IModule requestor)
   {
      if (isAddHdlInstanceWrapper(requestor))
      {
         final IModule parent = getKey(getParent(node(requestor)));
         return isRoot(parent);
      }
      return false;
   }

   @Override
   public String getParentGeneratedName(final IModule requestor)
   {
      // Resolves the parent through the tree and applies the same rules, including the rootName
      // override when the parent is the root.
      return getGeneratedName(getKey(getParent(node(requestor))));
   }

   @Override
   public boolean isFixedName(final IModule requestor)
   {
      // The fixed flag is read from the requestor's node data, not from the module itself.
      return isFixed(getData(node(requestor)));
   }

}
