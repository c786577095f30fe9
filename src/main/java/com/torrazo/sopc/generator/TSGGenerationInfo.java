package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.interfaces.EgiVisitor;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Encodes information about a generated entity, which may be the module being
 * generated or one of its instantiated children. For children instances that
 * have different fileset or defaulted files, it may only include information
 * about those files that are included as part of this entity (not children) --
 * in other words, the graphical picture will not be complete.
 *
 *
 */
public class TSGGenerationInfo implements IGenerationInfo {

   /*
    * Fields
    */

   /** The module object -- essentially the instance of the entity being
    *  generated.  */
   final IModule module;

   /** What kind of fileset encodes the request. */
   private final IModuleGenerateFileSets2.EFileSetKind kind;

   /** The generated fileset name */
   private final String name;
   /** Parent LAD information. */
   private final TSGGenerationInfo parent;
   /** Map of instantiated entities */
   final Map<IGenerationInfo, List<String>> instantiators;
   /**
    * Maps each child entity to the instance names it is instantiated under. One child can appear
    * under several names. Keys have no equals override in this class, so they compare by identity.
    */
   final Map<IGenerationInfo, List<String>> instantiations;

   final Map<String, String> paramValues;
   final List<IModuleGenerateFileSets2.IEntityFileInfo> generatedFiles;

   private List<IMessage> messages;

   private IModuleGenerateFileSets2.IFileSet2 fileset;

   private final TSGLibraryInfo libraryInfo;

   /*
    * Methods
    */

   /**
    * Creates an instance for the given module entity and a parent LADGI.
    * @param module the entity instance being processed
    * @param parent the parent generation information.
    */
   public TSGGenerationInfo(IModule module, String name, TSGGenerationInfo parent,
                            IModuleGenerateFileSets2.EFileSetKind kind) {
      this.module = module;
      this.parent = parent;
      this.name = name;
      this.kind = kind;
      paramValues = new HashMap<String, String>();
      generatedFiles = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
      instantiators = new HashMap<IGenerationInfo, List<String>>();
      instantiations = new HashMap<IGenerationInfo, List<String>>();
      messages = new ArrayList<IMessage>();
      libraryInfo = new TSGLibraryInfo();
      // Only parameters that affect the generated files are recorded. A descriptor with no
      // IParameterHDLPresence extension counts as affecting them. Values are read once, here, so
      // later changes to the module are not seen in paramValues.
      for (IParameterDescriptor pd : module.getParameterDescriptors()) {
         boolean affectsGeneration = true;
         IParameterHDLPresence hp = pd.getExtension(IParameterHDLPresence.class);
         if (hp != null) {
            affectsGeneration = hp.isAffectsGeneratedFiles();
         }
         if (affectsGeneration) {
            final String paramName = pd.getName();
            String value = module.getValueString(paramName);
            paramValues.put(paramName, value);
         }
      }
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#getFileSet()
    */
   public IModuleGenerateFileSets2.IFileSet2 getFileSet() {
      return fileset;
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#getModule()
    */
   public IModule getModule() {
      return module;
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#getElementClass()
    */
   public IElementClass<?> getElementClass() {
      return module.getElementClass();
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#getName()
    */
   public String getName() {
      return name;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getInstantiations()
    */
   public Map<IGenerationInfo, List<String>> getInstantiations() {
      return instantiations;
   }

   /**
    * Add an instantiated entity
    * @param key the instance key
    * @param value the instance name
    */
   public void addInstantiation(TSGGenerationInfo key, String value) {
      // A repeated key appends to the existing list, and repeated names are kept as duplicates.
      List<String> instantiationList = instantiations.get(key);
      if (instantiationList != null) {
         instantiationList.add(value);
      } else {
         instantiationList = new ArrayList<String>();
         instantiationList.add(value);
         instantiations.put(key, instantiationList);
      }
   }

   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getInstantiators()
    */
   public Map<IGenerationInfo, List<String>> getInstantiators() {
      return instantiators;
   }

   /**
    * Add an inherited entity.
    * @param key the inherited class
    * @param value the parent name
    */
   public void addInstantiator(TSGGenerationInfo key, String value) {
      List<String> instantiationList = instantiators.get(key);
      if (instantiationList != null) {
         instantiationList.add(value);
      } else {
         instantiationList = new ArrayList<String>();
         instantiationList.add(value);
         instantiators.put(key, instantiationList);
      }
   }

   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getSourceFiles(boolean
    * , boolean)
    */
   public List<IModuleGenerateFileSets2.IEntityFileInfo> getSourceFiles(boolean thisOne, boolean children) {
      Stack<IGenerationInfo> stack = new Stack<IGenerationInfo>();
      List<IModuleGenerateFileSets2.IEntityFileInfo> files = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
      addSourceFiles(stack, this, files, thisOne, children);
      return files;
   }

   /**
    * Add any source files associated with this entity or its children
    * @param gi a generation information entity
    * @param files a place for the files
    * @param thisOne whether this one's files are sought
    * @param children whether children's files are sought
    */
   private static void addSourceFiles(Stack<IGenerationInfo> stack, IGenerationInfo gi,
                                      List<IModuleGenerateFileSets2.IEntityFileInfo> files,
                                      boolean thisOne, boolean children) {
      TSGGenerationInfo egi = (TSGGenerationInfo) gi;
      if (thisOne) {
         // Entities with no element class contribute no source files.
         IElementClass<?> ec = getElementClass(egi);
         if (ec != null) {
            Collection<File> sourceFiles = ec.getSourceFiles();
            sourceFiles = Utilities.nonNull(sourceFiles);
            // Source files are not de-duplicated. An entity reached by two different instantiation
            // paths adds its files once per path.
            for(File f : sourceFiles) {
               String filePath = AltFile.getAbsolutePath(f);
               TSGFileInfo efi = new TSGFileInfo(filePath, null, null, null);
               // Every source file is tagged with the library name of the entity that owns it, not
               // the library of the entity the walk started from.
               efi.setLibraryName(egi.getLibraryInfo().getLibraryName(), false);
               files.add(efi);
            }
         }
      }
      if (children) {
         // The stack holds the ancestors of the current call. A child already among them is
         // skipped, so an instantiation cycle cannot recurse forever.
         for(IGenerationInfo child : egi.instantiations.keySet()) {
            // skip children already on the current instantiation path
            boolean onStack = stack.contains(child);
            if (!onStack) {
               stack.push(egi);
               // Descendants always report their own files and their children's, so thisOne only
               // applies to the entity the walk starts from.
               addSourceFiles(stack, child, files, true, true);
               stack.pop();
            }
         }
      }
   }

   /**
    * Returns the element class of this entity generation information's module.
    * @param egi the entity generation information.
    * @return the element class (may be null)
    */
   private static IElementClass<?> getElementClass(TSGGenerationInfo egi) {
      IElementClass<?> ec = egi.module.getElementClass();
      if (egi.module != null) {
         egi.module.getElementClass();
      }
      return ec;
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#accept(com.torrazo
    * .sopc.generator.interfaces.EgiVisitor)
    */
   public void accept(EgiVisitor visitor) {
      Stack<IGenerationInfo> stack = new Stack<IGenerationInfo>();
      Set<IGenerationInfo> visited = new HashSet<IGenerationInfo>();
      stack.push(this);
      // Depth-first walk, without recursion, in which each reachable entity is visited exactly
      // once. A child is marked visited when it is pushed, so a child shared by several parents is
      // not pushed twice. Sibling order follows HashMap key order and is not stable.
      while (!stack.empty()) {
         IGenerationInfo top = stack.pop();
         visitor.visit(top);
         visited.add(top);
         for (IGenerationInfo child : top.getInstantiations().keySet()) {
            if (!visited.contains(child)) {
               visited.add(child);
               stack.push(child);
            }
         }
      }
   }
   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getGeneratedFiles(boolean
    * , boolean)
    */
   public List<IModuleGenerateFileSets2.IEntityFileInfo> getGeneratedFiles(boolean thisOne, boolean children) {
      List<IModuleGenerateFileSets2.IEntityFileInfo> files = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
      addGeneratedFiles(new Stack<IGenerationInfo>(), this, files, thisOne, children);
      return files;
   }

   /**
    * Add the generated files of this entity or its children, each file once, as addSourceFiles does for source files
    */
   private static void addGeneratedFiles(Stack<IGenerationInfo> stack, IGenerationInfo gi,
                                         List<IModuleGenerateFileSets2.IEntityFileInfo> files,
                                         boolean thisOne, boolean children) {
      TSGGenerationInfo egi = (TSGGenerationInfo) gi;
      if (thisOne) {
         for (IModuleGenerateFileSets2.IEntityFileInfo efi : egi.generatedFiles) {
            // Unlike source files, generated files are de-duplicated with List.contains. This
            // relies on the file info's equals and costs quadratic time in the number of files.
            if (!files.contains(efi)) {
               files.add(efi);
            }
         }
      }
      if (children) {
         for (IGenerationInfo child : egi.instantiations.keySet()) {
            if (!stack.contains(child)) {
               stack.push(egi);
               addGeneratedFiles(stack, child, files, true, true);
               stack.pop();
            }
         }
      }
   }

   /**
    * Add a generated file instance to the EGI.
    * @param efis
    */
   public void addGeneratedFiles(List<IModuleGenerateFileSets2.IEntityFileInfo> efis) {
      // Appends without de-duplication. Calling this twice with the same files records them twice
      // in this entity's list.
      generatedFiles.addAll(efis);
   }

   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getParameterValues()
    */
   public Map<String, String> getParameterValues() {
      // Returns the internal map, not a copy, so changes made by callers alter this entity's
      // recorded values.
      return paramValues;
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#getVersion()
    */
   public IVersion getVersion() {
      // Null when the module has no element class.
      IVersion v = null;
      IElementClass<?> ec = getElementClass();
      if (ec != null) {
         v = ec.getVersion();
      }
      return v;
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#getMessages()
    */
   public List<IMessage> getMessages() {
      return messages;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getRelativePathEnable
    * ()
    */
   public boolean getRelativePathEnable() {
      return false;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getGeneratedFileInfos
    * ()
    */
   public List<IModuleGenerateFileSets2.IEntityFileInfo> getGeneratedFileInfos() {
      // The live list that addGeneratedFiles appends to.
      return generatedFiles;
   }

   /*
    * (non-Javadoc)
    * @see com.torrazo.sopc.generator.interfaces.IGenerationInfo#getParent()
    */
   public IGenerationInfo getParent() {
      return parent;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.torrazo.sopc.generator.interfaces.IGenerationInfo#getRequestedFileSetKind
    * ()
    */
   public IModuleGenerateFileSets2.EFileSetKind getRequestedFileSetKind() {
      return kind;
   }

   /**
    * Add generation messages.
    * @param generationMessages
    */
   public void addMessages(List<IMessage> generationMessages) {
      messages.addAll(generationMessages);
   }

   /**
    * Set the fileset selected for this module.
    * @param oneModuleFileSet the fileset.
    */
   public void setFileset(IModuleGenerateFileSets2.IFileSet2 oneModuleFileSet) {
      fileset = oneModuleFileSet;
   }

   /**
    * Simple libraryinfo implementation.
    */
   public static class TSGLibraryInfo implements IModuleGenerateFileSets2.ILibraryInfo {

      private String libraryName;
      private boolean isPackageBased;

      /**
       * Defaults to an empty, non-package-based library.
       */
      public TSGLibraryInfo() {
         // An empty name means no library has been assigned yet.
         libraryName = "";
         isPackageBased = false;
      }

      /*
       * (non-Javadoc)
       * @see
       * com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.ILibraryInfo#getLibraryName()
       */
      public String getLibraryName() {
         return libraryName;
      }

      /**
       * Set a library name.
       * @param libraryName the name string.
       */
      public void setLibraryName(String libraryName) {
         this.libraryName = libraryName;
      }

      /*
       * (non-Javadoc)
       * @see
       * com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.ILibraryInfo#isPackageBasedLibrary
       * ()
       */
      public boolean isPackageBasedLibrary() {
         return isPackageBased;
      }

      /**
       * Set whether the library is package-based.
       * @param isPackage true, if it is package based
       */
      public void setIsPackage(boolean isPackage) {
         isPackageBased = isPackage;
      }

   }

   /**
    * (accessor) returns the library info
    */
   public IModuleGenerateFileSets2.ILibraryInfo getLibraryInfo() {
      return libraryInfo;
   }

   /**
    * (mutator) sets the library name
    * 
    * @param libraryName
    *           names the library
    */
   public void setLibraryName(String libraryName) {
      libraryInfo.setLibraryName(libraryName);
   }

   /* Records the active configuration name */
   private String activeConfiguration = "";

   /**
    * Returns the value just stored, so the result is always the argument passed in.
    */
   public String setConfigurationName(String configurationName) {
      activeConfiguration = configurationName;
      return activeConfiguration;
   }

   public String getConfigurationName() {
      return activeConfiguration;
   }
}
