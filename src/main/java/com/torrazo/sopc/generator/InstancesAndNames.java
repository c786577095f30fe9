package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remember the instances and names chosen for components, and how they relate.
 * Generate unique names for entities on request.
 *
 * Also generate unique parameterization keys for modules.
 */
public class InstancesAndNames {

   /**
    * Separator for INSTANCE_PATH_KEY. Used to uniquely identify an instance in
    * the EGI hierarchy. INSTANCE_PATH_KEY is the list of EGI names, separated by
    * this string.
    */
   static final String INSTANCE_PATH_KEY_SEPARATOR = ":.:";

   /**
    * Number of leading characters of the base32 MD5 hash kept for %j.
    */
   static final int HASH_LENGTH = 8;

   private String namingPattern;
   /**
    * Width of zero-padded counters, e.g. 4 turns 7 into "0007".
    */
   private int decimalSize = 4;
   private List<EntityGenerationInfo> knownInstances;
   private Map<String, Integer> componentKindCounts;

   public InstancesAndNames(String namingPattern) {
      this.namingPattern = namingPattern;
      knownInstances = new ArrayList<EntityGenerationInfo>();
      componentKindCounts = new HashMap<String, Integer>();
   }

   /**
    * The map is stored by reference, so counts advance in the caller's map and continue from its
    * values.
    */
   public void setComponentKindCounts(Map<String, Integer> existingComponentKindCounts) {
      componentKindCounts = existingComponentKindCounts;
   }

   /**
    * Find known EntityGenerationInfo with given name
    */
   public EntityGenerationInfo findKnown(String name) {
      // Compares AltFile.getName of the argument against each entry's name. The first match in
      // insertion order wins.
      name = AltFile.getName(name);

      for (EntityGenerationInfo egi : knownInstances) {
         String aName = egi.getName();
         if (AltString.equals(name, aName)) {
            return egi;
         }
      }

      return null;
   }

   /**
    * Find the instance name for the module
    * - based on name, hdl wrapper nested inside, or component class name
    * - consider parameters, if no fixed name is specified
    * - check conflicts with instance names
    */
   public EntityGenerationInfo getInstanceName(final EntityGenerationInfo parentInfo, final IModule module, boolean addIfNeeded) {
      return getInstanceName(parentInfo, module, addIfNeeded, null, null);
   }

   /**
    * @param module     - the module whose name we are requesting
    */
   public EntityGenerationInfo getInstanceName(final EntityGenerationInfo parentInfo, final IModule module, boolean addIfNeeded, final IModuleGenerateFileSets2.EFileSetKind purpose, final String fileSetName) {
      // Leave gracefully if the module or its class is null
      if (module == null) {
         return null;
      }

      IElementClass<?> ec = module.getElementClass();
      if (ec == null) {
         return null;
      }

      EntityGenerationInfo result = null;

      String fixedName = GeneratorUtils.getFixedNameFromModuleOrFileset(module, purpose);

      if (fixedName == null) {
         // Unless a fixed name is given, find a name
         // by comparing parameterization keys with existing
         // entities with the same component class

         // Parameters imply a name for...
         //    this module, if have no fixed name
         //    and any modules within this one that have no fixed name

         // TODO: What about nested modules with fixed names?
         if (parentInfo != null) {
            // The module is added to the parent even when an existing entry is reused below.
            parentInfo.getModules().add(module);
         }

         String parameterizationKey = getParametersKey(module);

         for (EntityGenerationInfo egi : knownInstances) {
            // EXPLICIT entries never take part in key matching. The first other entry with an
            // equal key is reused.
            if (egi.state == EntityGenerationInfo.EEgiState.EXPLICIT) {
                  continue;
            }
            String theirKey = egi.parameterizationKey;
            //TODO: should we be using cases-insensitive string compare here?

            // match if the parameterization key is the same
            if (AltString.equals(parameterizationKey, theirKey)) {
               result = egi;
                  break;
            }
         }
      }
      else {
         // Look for one that has this fixed name
         // TODO: should we be using cases-insensitive string compare here?

         result = findKnown(fixedName);
      }

      // With addIfNeeded false, a miss returns null and nothing is recorded.
      if (result == null && addIfNeeded) {
         // name does not exist yet, generate new one
         result = createFreshName(parentInfo, module, fixedName, purpose);

      }
      // A reused entry keeps its first module. Only an entry without one takes this module.
      if (result != null) {
          final IModule maybeModule = result.getModule();
          if (maybeModule == null) {
              result.setModule(module);
          }

      }


      return result;
   }


   /**
    * Reuse keys are updated before the entry becomes visible to lookups.
    */
   public void addKnownInstance(EntityGenerationInfo egi) {
       egi.updateReuseKeys();
       knownInstances.add(egi);
   }


   /**
    * Returns the known entry matching on cached key, path and name, and instance path key, and
    * gives it the requested module. Otherwise the request is returned and is not added.
    */
   protected EntityGenerationInfo maybeUseFromCacheInstead(final EntityGenerationInfo requested) {

      for (EntityGenerationInfo maybe : knownInstances) {
          if (AltString.equals(requested.getCachedParameterizationKey(),  maybe.getCachedParameterizationKey()) &&
              AltString.equals(requested.getPathAndName(),                maybe.getPathAndName()) &&
              AltString.equals(requested.getInstancePathKey(),            maybe.getInstancePathKey())) {
                  maybe.setModule(requested.getModule());
                  return maybe;
          }
      }
      return requested;
   }


   /**
    * Generate a new instance name, not conflicting with existing names.
    * Used to generate a new name for a child within the parent.
    */
   public EntityGenerationInfo createFreshName(final EntityGenerationInfo parentInfo, final IModule module, final IModuleGenerateFileSets2.EFileSetKind purpose) {
      return createFreshName(parentInfo, module, null, purpose);
   }

   /**
    * Create a fresh entity generation info from a specific fileset
    * @param module     - the item for which we want unique identity
    * @param purpose    - a fileset request for purpose
    */
   private EntityGenerationInfo createFreshName(final EntityGenerationInfo parentInfo, final IModule module, final String fixedName, final IModuleGenerateFileSets2.EFileSetKind purpose) {
      final String instanceName = Utilities.nonNull(module.getName());   // just the local name
      final IElementClass<?> elementClass = module.getElementClass();
      final String elementClassName = Utilities.nonNull(elementClass.getName());

      String dottedPath = instanceName;
      String topName = instanceName;
      String dottedElementClassPath = elementClassName;
      Integer parentCount = 0;
      if (parentInfo != null) {
         EntityGenerationInfo walker = parentInfo;
         IElementClass<?> parentElementClass = parentInfo.getElementClass();

         // Build up key from self, adding parent's class/instance,
         // until finally reach root's instance/class.
         while (walker.parent != null) {
            final String wName = walker.getModule().getName();
            parentElementClass = walker.getElementClass();
            final String parentElementClassName = Utilities.nonNull(parentElementClass.getName());

            topName = wName;
            dottedElementClassPath = parentElementClassName + "." + dottedPath;
            dottedPath = wName + "." + dottedPath;

            walker = walker.parent;
            parentCount++;
         }

         // take topName from the root of the module tree, if it has a module
         if (walker.getModule() != null) {
             topName = walker.getModule().getName();
         }
      }

      /*
       %b   element class name path if there is a parent module,
            else just element class name
       %c   just the local component class name
       %e   element class name path including parent names
       %i   just the local instance name
       %o   oldest parent module name, else own name
       %p   instance path with subsystem names, joined by underscores
       %f   instance path with subsystem names, joined by slashes
       %j   hash of the parameterization key
       %C   the (1,2,3...) count of instances using same component class, regardless of parents
      */


      // convert dots to underscores or slashes
      final String underscoredPath = dottedPath.replaceAll("\\.", "_");
      final String slashedPath = dottedPath.replaceAll("\\.", "/");
      final String underscoredElementClassPath = dottedElementClassPath.replaceAll("\\.", "_");



      // the (1,2,3...) count of instances using same component class, regardless of parents
      Integer componentKindCount = componentKindCounts.get(elementClassName);
      if (componentKindCount == null) {
         componentKindCount = 0;
      }
      componentKindCount++;
      componentKindCounts.put(elementClassName, componentKindCount);
      final String componentKindCountS = String.format("%0" + decimalSize + "d", componentKindCount);

      String newName = namingPattern;
      // use some default name pattern if no name pattern specified
      if (newName == null) {
         // With the default pattern, that third "fifo" becomes "fifo_0003". A pattern ending in
         // "/" gets the default appended inside that directory.
         newName = "%c_%C";
      }
      else if (newName.endsWith("/")) {
          newName = newName + "%c_%C";
      }

      // use %e if have a parent, else just the class name
      if (parentCount > 0) {
         // %b is rewritten first so the later %e or %c step fills it in.
         newName = newName.replaceAll("%b", "%e");
      }
      else {
         newName = newName.replaceAll("%b", "%c");
      }

      // Each value goes through replaceAll, so a '$' or '\' in it is read as replacement syntax.
      // Later steps also rewrite any % code that an earlier value brought in.
      newName = newName.replaceAll("%o", topName);
      newName = newName.replaceAll("%i", instanceName);
      newName = newName.replaceAll("%c", elementClassName);
      newName = newName.replaceAll("%C", componentKindCountS);
      newName = newName.replaceAll("%p", underscoredPath);
      newName = newName.replaceAll("%f", slashedPath);
      newName = newName.replaceAll("%e", underscoredElementClassPath);

      // The key is hashed only when the pattern uses %j.
      if (newName.contains("%j")) {
         String key = getParametersKey(module);
         String keyHash = Base32Encoder.base32MD5(key);
         newName = newName.replaceAll("%j", keyHash.substring(0, HASH_LENGTH));
      }

      // We need to substitute the resulting generated file name with the fixed name if someone gives us one
      if (fixedName != null) {
          // A fixed name keeps only the directory part of the generated name.
          newName = AltFile.getParent(newName);
          newName = newName + fixedName;
      }

      // If we are dunking files in subdirectories, keep that by saving the parent (if any)
      String resultPath = AltFile.getParent(newName);
      String resultName = AltFile.getName(newName);

      // Add a suffix to prevent conflicts
      // - *unless* it is a fixed name
      // TODO: other fixed locations where conflicts need to be prevented?

      if (fixedName == null) {
         // Suffixes count up from 2 on the unsuffixed base: "fifo_0003" taken gives
         // "fifo_0003_0002", then "fifo_0003_0003". Fixed names are never suffixed, so they may
         // repeat a known name.
         int ix = 2;
         String base = resultName;
         while (findKnown(resultName) != null) {
            resultName = nameAndNumber(base, ix++);
         }
      }

      // Path and name are joined directly, so any separator must come from the parent part.
      final String resultPathAndName = resultPath + resultName;
      final EntityGenerationInfo result = EntityGenerationInfo.create(resultPathAndName, parentInfo, module, purpose);
      // New entries are REQUESTED and immediately known, so later calls reuse them or avoid their
      // names.
      result.state = EntityGenerationInfo.EEgiState.REQUESTED;
      addKnownInstance(result);
      return result;
   }

   private String nameAndNumber(String name, int number) {
      // numbers that will sort correctly are more useful
      String result = String.format("%0" + decimalSize + "d", number);
      result = name + "_" + result;
      return result;
   }

   /**
    * Generate a key that identifies same component classes with the same
    * parameters, including parameters in this module, those in nested modules
    * and those in nested module connections. The key will be the same for
    * identical modules with differently-named instances. Don't call this with
    * two different instances having a key that must differ.
    */
   public static String getParametersKey(IModule module) {
      // E.g. two fifos with DEPTH=16 and WIDTH=8 both give "fifo:<version>:DEPTH=16,WIDTH=8",
      // followed by "(...)" per child.
      return getParametersKey(module, 0);
   }

   /**
    * Inner recursive worker for getParametersKey
    */
   public static String getParametersKey(IElement element, int depth) {
      // The post-increment accepts depths 0 to 20. A deeper element gives "", which still shows up
      // as "()" in its parent's key.
      if (element == null || depth++ > 20) {
          return "";
      }

      // TODO: Allow exclusion of derived or internal parameters?

      // TODO: Allow exclusion of hdl parameters on nested modules?

      // TODO: should we be using cases-insensitive string compare here?

      List<String> parameterNames = new ArrayList<String>();
      Collection<IParameterDescriptor> parameterDescriptors = element.getParameterDescriptors();

      String result = "";

      // Start with element class name and version
      // - modules of different classes with the same parameters get different keys

      IElementClass<?> ec = element.getElementClass();
      result += ec.getName() + ":";
      result += Version.toString(ec.getVersion()) + ":";

      // Make parameter=value entries
      for (IParameterDescriptor pd : parameterDescriptors) {
         String parameterName = pd.getName();
         parameterNames.add(parameterName);
      }

      // Sort parameter names, so the key does not depend on parameter creation order

      Collections.sort(parameterNames);

      int paramCount = 0;

      for (String parameterName : parameterNames) {
         String value = element.getValueString(parameterName);
         String s = parameterName + "=" + value;
         if (paramCount > 0) {
            s = "," + s;
         }
         result += s;
         paramCount++;
      }

      // Include nested module and connection keys

      final IModuleSystem2 sys = element.getExtension(IModuleSystem2.class);
      if (sys != null) {
         // Children and connections follow the order their collections return; only this element's
         // parameter names are sorted.
         for (final IModule child : sys.getModules()) {
            final String childKey = getParametersKey(child, depth);
            result += "(" + childKey + ")";
         }

         for (final IConnection child : sys.getConnections()) {
            final String childKey = getParametersKey(child, depth);
            result += "(" + childKey + ")";
         }
      }

      return result;
   }

   /**
    * Extract the component class from parametersKey.
    */
   protected static String getElementClassNameFromParameterizationKey(String parameterizationKey) {
      // Returns the text before the first ':', which getParametersKey places after the class name.
      return AltString.matchFirst(parameterizationKey,  "^(.*?):");
   }

   public int getDecimalSize() {
      return decimalSize;
   }

   public void setDecimalSize(int decimalSize) {
      this.decimalSize = decimalSize;
   }

}
