package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileAttribute;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2.EFilesetAttribute;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph.ConnectionNode;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph.ConnectionPointNode;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph.ModuleNode;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeploymentReportSimInfo extends DeploymentReportBase
{
   // Tags and attribute names for deployment XML file.
   static final String ROOT_TAG = "simPackage";
   static final String FILE_TAG = "file";
   static final String FILE_PATH_ATTR = "path";
   static final String FILE_TYPE_ATTR = "type";
   static final String FILE_LIB_ATTR = "library";
   static final String FILE_SIM_ATTR = "simulator";
   static final String TOP_LEVEL_TAG = "topLevel";
   static final String TOP_LEVEL_NAME_ATTR = "name";
   static final String DEVICE_FAMILY_TAG = "deviceFamily";
   static final String DEVICE_FAMILY_NAME_ATTR = "name";
   static final String MODEL_MAP_TAG = "modelMap";
   static final String CONTROLLER_PATH_ATTR = "controllerPath";
   static final String MODEL_PATH_ATTR = "modelPath";
   static final String INCLUDE_TAG = "include";

   // Assignment handles
   private static final String TYPE_EXT_ASSIGNMENT = "type";
   /**
    * Used as the last key segment, as in postgeneration.simulation.<handle>.param_owner.
    */
   private static final String OWNER_EXT_ASSIGNMENT = "param_owner";

   // Verilog tristate components / index of interest in the list of connection point node
   private static final String TRISTATE_BRIDGE = "altera_tristate_conduit_bridge";
   private static final String TRISTATE_TRANSLATOR = "altera_tristate_conduit_bridge_translator";
   private static final String PIN_SHARER = "altera_tristate_conduit_pin_sharer";
   private static final String PIN_DIVIDER = "altera_conduit_pin_divider";

   private static final String CONTROLLER_TCM = "tcm";
   private static final String TRISTATE_BRIDGE_OUT = "out";
   private static final String TRISTATE_TRANSLATOR_OUT = "out";
   /**
    * Modules of these kinds are passed through when searching for a simulation model behind a
    * controller.
    */
   private static final List<String> TRISTATE_COMPONENTS =
      Arrays.asList(TRISTATE_BRIDGE, TRISTATE_TRANSLATOR, PIN_SHARER, PIN_DIVIDER);

  // String constant representing a string of "."
  private static final String DOT = ".";

  private enum ParameterType {MEM_INIT};

  // A message logger that is used to collect information for each message that needs to be logged
  private IMessageLogger messageLogger;

   @Override
   public String getReport(final List<IGenerationInfo> egis,
                           final List<IMessage> messages,
                           IMessageLogger logger)
   {
      // An empty generation list produces no report at all.
      if (egis.size() == 0)
         return null;

      // Helpers log warnings through this field, so it must be set before any section is built.
      messageLogger = logger;
      AltNode root = new AltNode(ROOT_TAG);
      AltNode.Builder builder = new AltNode.Builder(root);

      // The first entry is treated as the top-level generation throughout.
      IGenerationInfo topEgi = egis.get(0);

      // An ensemble graph already present is reused; otherwise one is built from the component.
      if (preTransformEnsembleGraph == null)
         preTransformEnsembleGraph = EnsembleGraph.createFromModule(this.getComponent());

      // Sections are appended in this order: files, top level, device families, model maps.
      addFileElements(egis, builder);
      addTopLevelElement(topEgi, builder);
      addDeviceFamily(builder, preTransformEnsembleGraph);
      addModelMapElement(builder, preTransformEnsembleGraph);

      return AltNodeXML.toXmlString(root);
   }

   private void addDeviceFamily(AltNode.Builder builder, EnsembleGraph ensembleGraph)
   {
      List<String> normalizedDeviceFamilies = new ArrayList<>();
      // First, look for the appropriate value in system_info
      IModule component = getComponent();
      IParameterDescriptor df =
         ElementUtils.findSystemInfoParameter(component, IParameterRequestSystemInfo.ESystemInfoType.DEVICE_FAMILY);
      if (df != null)
      {
         String deviceFamily = component.getValueString(df.getName());
         normalizedDeviceFamilies.add(normalizeDeviceFamily(deviceFamily));
      }
      // Search for any modules that override the device family choice, and add each
      // different one that we find.
      Pattern pattern = Pattern.compile("^postgeneration\\.\\w+\\.device_family$");
      for (ModuleNode moduleNode : ensembleGraph.getModuleNodes())
      {
         Map<String, String> assignments = getExtAssignmentMap(moduleNode.getModule());
         for(String assignmentKey : assignments.keySet())
         {
            Matcher matcher = pattern.matcher(assignmentKey);
            if (matcher.matches())
            {
               // Families are compared after normalization, so "Family X" and "familyx" count as
               // one entry.
               String deviceFamily = normalizeDeviceFamily(assignments.get(assignmentKey));
               if (!(normalizedDeviceFamilies.contains(deviceFamily)))
                  normalizedDeviceFamilies.add(deviceFamily);
            }
         }
      }
      if (!normalizedDeviceFamilies.isEmpty())
      {
         // Sorting means the system_info family is not necessarily written first. Entries that
         // normalize to an empty string are skipped and produce no element.
         Collections.sort(normalizedDeviceFamilies);
         for(String deviceFamily : normalizedDeviceFamilies)
         {
            if (!(deviceFamily.isEmpty()))
            {
               builder.beginSection(DEVICE_FAMILY_TAG);
               builder.addAssignment(DEVICE_FAMILY_NAME_ATTR, deviceFamily);
               builder.endSection();
            }
         }
      }
   }

   private String normalizeDeviceFamily(String deviceFamily)
   {
      // Removes every whitespace character, then lowercases. For example, "Family X 2" becomes
      // "familyx2".
      return deviceFamily.replaceAll("\\s", "").toLowerCase();
   }

   private void addFileElements(List<IGenerationInfo> egis, AltNode.Builder builder)
   {
      Map<IModuleGenerateFileSets2.EFileAttribute, String> vendorToSimulator = getVendorToSimulatorMap();
      IGenerationInfo topEgi = egis.get(0);

      // Add files from bottom-up
      List<IGenerationInfo> bottomUpEgis = new ArrayList<>(egis);
      Collections.reverse(bottomUpEgis);
      for (IGenerationInfo egi : bottomUpEgis)
      {
         // All files except for Verilog includes
         List<EntityFileInfo> normalEfis = getGeneratedFiles(egi, false);

         // Just the Verilog includes associated with this generation object
         List<EntityFileInfo> verilogIncludedEfis = getGeneratedFiles(egi, true);

         // Add each file in the file set
         for (EntityFileInfo normalEfi : normalEfis)
         {
            // The path to the simulator file is relative to the output directory
            String filePath = AltFile.getRelativePath(getOutputDirectory(), normalEfi.getPath());
            EFileKind kind = normalEfi.getKind();
            String fileType = "";

            fileType = kind.name();

            builder.beginSection(FILE_TAG);
            builder.addAssignment(FILE_PATH_ATTR, filePath);
            builder.addAssignment(FILE_TYPE_ATTR, fileType);

            // Include the library attribute only when the file is not for the top-level component.
            EFileSetKind libraryKind = null;
            // Every non-Verilog kind takes the VHDL simulation library.
            if (IModuleGenerateFileSets2.EFileKind.isVerilogKind(kind))
               libraryKind = EFileSetKind.SIM_VERILOG;
            else
               libraryKind = EFileSetKind.SIM_VHDL;
            ILibraryInfo libraryInfo = egi.getLibraryInfo(libraryKind);
            // Files of the top-level generation carry no library attribute.
            if (!egi.equals(topEgi))
               builder.addAssignment(FILE_LIB_ATTR, libraryInfo.getLibraryName());

            // Specify any simulators that this file is specific to.
            List<String> simulators = new ArrayList<>();
            // Attributes with no simulator mapping are ignored. Several are joined, for example
            // "modelsim, vcs".
            for (EFileAttribute fileAttribute : normalEfi.getAttributes())
            {
               String simulator = vendorToSimulator.get(fileAttribute);
               if (simulator != null)
                  simulators.add(vendorToSimulator.get(fileAttribute));
            }
            if (simulators.size() > 0)
               builder.addAssignment(FILE_SIM_ATTR, AltString.join(simulators, ", "));

	        // add includes in the 'file' section
            IFileSet2 fileSet = egi.getFileSet();
            Boolean enableRelativeIncludePath = false;
            // A missing attribute leaves relative include paths disabled.
            if (fileSet != null &&
		        fileSet.getAttribute(EFilesetAttribute.ENABLE_RELATIVE_INCLUDE_PATH) != null ) {
            enableRelativeIncludePath = (Boolean) fileSet.getAttribute(EFilesetAttribute.ENABLE_RELATIVE_INCLUDE_PATH);
            }
			// If the file set enables relative include paths,
			// only the file's own path is added as an include
            if(enableRelativeIncludePath)
            {
                String verilogIncludeFilePath = AltFile.getRelativePath(getOutputDirectory(), normalEfi.getPath());
                builder.beginSection(INCLUDE_TAG);
                builder.addAssignment(FILE_PATH_ATTR, verilogIncludeFilePath);
                builder.endSection();
            }
			// Otherwise each Verilog include file is added as an include
            else
			{
				for (EntityFileInfo verilogIncludedEfi : verilogIncludedEfis)
				{
					String verilogIncludeFilePath = AltFile.getRelativePath(getOutputDirectory(), verilogIncludedEfi.getPath());
					builder.beginSection(INCLUDE_TAG);
					builder.addAssignment(FILE_PATH_ATTR, verilogIncludeFilePath);
					builder.endSection();
				}
			}

            builder.endSection();
         }
      }
   }

   private Map<IModuleGenerateFileSets2.EFileAttribute, String> getVendorToSimulatorMap()
   {
      Map<IModuleGenerateFileSets2.EFileAttribute, String> vendorToSimulator = new HashMap<>();
      vendorToSimulator.put(EFileAttribute.ALDEC_SPECIFIC, "riviera");
      vendorToSimulator.put(EFileAttribute.MENTOR_SPECIFIC, "modelsim");
      vendorToSimulator.put(EFileAttribute.CADENCE_SPECIFIC, "ncsim");
      vendorToSimulator.put(EFileAttribute.SYNOPSYS_SPECIFIC, "vcs");
      return vendorToSimulator;
   }

   private List<EntityFileInfo> getGeneratedFiles(IGenerationInfo egi, boolean onlyVerilogInclude)
   {
      List<EntityFileInfo> efis = new ArrayList<>();
      if (egi != null)
      {
         // Include kinds and all other kinds are split into two disjoint lists. A null egi gives
         // an empty list.
         for (EntityFileInfo efi : egi.getGeneratedFiles(true, false))
         {
            List<EFileKind> includeKinds = Arrays.asList(EFileKind.VERILOG_INCLUDE,
                                                              EFileKind.SYSTEM_VERILOG_INCLUDE);
            EFileKind kind = efi.getKind();
            if (onlyVerilogInclude)
            {
               if (includeKinds.contains(kind))
                  efis.add(efi);
            }
            else
            {
               if (!(includeKinds.contains(kind)))
                  efis.add(efi);
            }
         }
      }
      return efis;
   }

   private void addTopLevelElement(IGenerationInfo topEgi, AltNode.Builder b)
   {
      String topLevelName = topEgi.getName();

      b.beginSection(TOP_LEVEL_TAG);
      b.addAssignment(TOP_LEVEL_NAME_ATTR, topLevelName);
      b.endSection();
   }

   private void addModelMapElement(AltNode.Builder builder, EnsembleGraph eg)
   {
      for (ModuleNode moduleNode : eg.getModuleNodes())
      {
         // One modelMap element is written per MEM_INIT handle on each module.
         List<String> paramHandles = getSimExtAssignmentHandles(moduleNode.getModule());

         for (String paramHandle : paramHandles)
         {
            String controllerPath = getModuleHierarchy(moduleNode);

            // If the parameter owner is set, then find the module that owns the parameter. If not,
            // then the model path is the same as the controller path.
            String modelPath = getModelPath(eg, moduleNode, controllerPath, paramHandle);
            // A null or blank model path, from a bad owner or an unresolved model, produces no
            // modelMap element for this handle.
            if (AltString.isNotBlank(modelPath))
            {
               builder.beginSection(MODEL_MAP_TAG);
               builder.addAssignment(CONTROLLER_PATH_ATTR, controllerPath);
               builder.addAssignment(MODEL_PATH_ATTR, modelPath);
               builder.endSection();
            }
         }
      }
   }

   // Get a list of parameter handles associated with simulation parameters whose type is ParameterType.MEM_INIT
   private List<String> getSimExtAssignmentHandles(IModule m)
   {
      Map<String, String> extAssignmentMap = getExtAssignmentMap(m);
      List<String> extAssignmentHandles = new ArrayList<>();

      // Builds ^postgeneration\.simulation\.(\w+)\.type$, so group 1 is the handle. For example,
      // key "postgeneration.simulation.ram0.type" yields "ram0".
      String regex = "^" + getSimParamExtAssignmentKey("(\\w+)", TYPE_EXT_ASSIGNMENT, true) + "$";

      for (String extAssignmentKey : extAssignmentMap.keySet())
      {
         // A matched key yields two entries, the whole match and the handle; a non-matching key
         // yields an empty list.
         if ( getMatcherGroups(extAssignmentKey, regex).size() > 1 )
         {
            String extAssignmentHandle = getMatcherGroups(extAssignmentKey, regex).get(1);
            String extAssignmentValue = extAssignmentMap.get(extAssignmentKey);
            // The value must equal "MEM_INIT" exactly, case included. Any other type is ignored.
            if (extAssignmentValue.equals(ParameterType.MEM_INIT.name()))
               extAssignmentHandles.add(extAssignmentHandle);
         }
      }

      return extAssignmentHandles;
   }

   private Map<String, String> getExtAssignmentMap(IModule module)
   {
      Map<String, String> extAssignmentMap = new HashMap<>();
      IElementExtAssignments ea =
         module.getExtension(IElementExtAssignments.class);

      // Without the assignments extension an empty map is returned, so callers can look up keys
      // without a null check.
      if (ea != null)
         extAssignmentMap = ea.getExtAssignments();

      return extAssignmentMap;
   }

   private String getSimParamExtAssignmentKey(String assignmentHandle, String attribute, boolean isRegex)
   {
      // With isRegex the dots are escaped so they match literally. For example, handle "ram0" with
      // "param_owner" gives "postgeneration.simulation.ram0.param_owner".
      String dotSeparator = DOT;
      if (isRegex)
         dotSeparator = "\\" + dotSeparator;

      return "postgeneration" + dotSeparator + "simulation" + dotSeparator +
         assignmentHandle + dotSeparator + attribute;
   }

   // Climbs up the ensemble hierarchy to get the full dot-separated path of a module.
   private String getModuleHierarchy(ModuleNode mNode)
   {
      // Start with the module's own name
      String hierarchyName = mNode.getModule().getName();

      // Recurses to the outermost owner, so the result reads from the top down, for example
      // "top.sub.ram0".
      ModuleNode parent = mNode.getOwnerModuleNode();
      if (parent != null)
         hierarchyName = getModuleHierarchy(parent) + "." + hierarchyName;

      return hierarchyName;
   }

  // This method will find the path of the model that is associated with the controller component
   // and the parameter handle that is passed in. If the parameter owner is not set, then the
   // returned path will be equal to the controller path.
   private String getModelPath(EnsembleGraph eg,
                               ModuleNode controllerMNode,
                               String controllerPath,
                               String paramHandle)
   {
      String modelPath = null;

      IModule controller = controllerMNode.getModule();
      Map<String, String> extAssignmentMap = getExtAssignmentMap(controller);
      String paramOwnerKey = getSimParamExtAssignmentKey(paramHandle, OWNER_EXT_ASSIGNMENT, false);
      String paramOwnerValue = extAssignmentMap.get(paramOwnerKey);

    // Without a param_owner assignment the model path is the controller path itself. With one, it
    // must name a controller connection point. Otherwise a warning is logged and null is returned,
    // which drops this entry from the model map.
    if (AltString.isNotBlank(paramOwnerValue))
      {
         // "param_owner" is set, we need to check whether this is a controller connection point
         Map<String, IConnectionPoint> cpNameMap = new HashMap<>();
         for (IConnectionPoint cp : controller.getConnectionPoints())
            cpNameMap.put(cp.getName(), cp);

       if ( cpNameMap.containsKey(paramOwnerValue) )
       {
        IConnectionPoint cp = cpNameMap.get(paramOwnerValue);
        ConnectionPointNode cpNode = eg.getConnectionPointNode(cp);
        ConnectionPointNode connectedCpNode = getConnectedConnectionPointNode(eg, cpNode);

        if (connectedCpNode != null)
        {
         ModuleNode  modelMNode = getSimModelModuleNode (eg, cpNode, connectedCpNode);

         if (modelMNode != null)
          modelPath = getModuleHierarchy(modelMNode);
        }
       }
       else
        MessageUtils.warningF(messageLogger, paramOwnerValue, EMessageID.IllegalValue,
                 paramOwnerValue + " is not a connection point in " + controller.getName());
      }
      else
         modelPath = controllerPath;

      return modelPath;
   }

   // Returns the partner connection point node if there is a connection point that is connected to
   // cpNode. Otherwise, returns null.
   private ConnectionPointNode getConnectedConnectionPointNode(EnsembleGraph eg,
                                                      ConnectionPointNode cpNode)
   {
      ConnectionPointNode connectedCpNode = null;
      // The checks run in order, so a node with exactly one connection that is also exported gets
      // 0, not 2. The final branch below is reached only with no connections and a non-null
      // exterior node.
      int validated = validateConnectionPointNode(cpNode);

      // The validate method from above will perform sanity checks for a connection point node.
      // A return value of 2 or 3 denotes that partner connection point node can be obtained from
      // either a connected node or an exported node.
      if (validated == 2)
      {
         ConnectionNode cNode = cpNode.getConnectionNodes().get(0);
         connectedCpNode = cNode.getOtherNode(cpNode);
      }
      else if (validated == 3)
      {
         // Code 3 climbs to the exterior node and repeats the lookup there, so an exported point
         // resolves through as many hierarchy levels as are exported. Codes 0 and 1 leave the
         // result null.
         connectedCpNode = getConnectedConnectionPointNode(eg,
                                                           cpNode.getExteriorConnectionPointNode());
      }

      return connectedCpNode;
   }

   private int validateConnectionPointNode(ConnectionPointNode cpNode)
   {
      // Examine connection count for input connection point node
      // Return 0 if cpNode is null, if there are more than one connection nodes,
      // or if there is at least one connection node and an exported cp node;
      // return 1 if no connection nor export is detected,
      // return 2 if only one connection node is detected,
      // return 3 if there is no connection node, but exported cp node is detected.
      int isOk = 0;

      // A null node gives 0 and logs an error.
      if (cpNode == null)
      {
         MessageUtils.errorF(messageLogger, cpNode, EMessageID.IllegalValue,
                "calling validateConnectionPointNode with null connectionPointNode");
      }
      else
      {
         int cNodeSize = cpNode.getConnectionNodes().size();
         ConnectionPointNode exportedCpNode = cpNode.getExteriorConnectionPointNode();

         if ((cNodeSize > 0) && (exportedCpNode != null))
         {
            MessageUtils.warningF(messageLogger, cpNode, EMessageID.IllegalValue,
                     cpNode.toString() + " has " + cNodeSize + " connection(s) and is exported.");
         }
         else if (cNodeSize > 1)
         {
            MessageUtils.warningF(messageLogger, cpNode, EMessageID.IllegalValue,
                     cpNode.toString() + " has " + cNodeSize + " connection(s) / memory models.");
         }
         else if ((cNodeSize == 0) && (exportedCpNode == null))
         {
            isOk = 1;
         }
         else if (cNodeSize == 1)
         {
            isOk = 2;
         }
         else
         {
            isOk = 3;
         }
      }

      return isOk;
   }

   // Validates and returns the module node of the simulation model.
   // Assumes that all parameters are valid (not null), because checks are performed in getModelPath().
   private ModuleNode getSimModelModuleNode(EnsembleGraph eg,
                                             ConnectionPointNode controllerCpNode,
                                             ConnectionPointNode connectedCpNode)
   {
      ModuleNode mn = null;
      ModuleNode connectedMNode = connectedCpNode.getModuleNode();
      IModule connectedModule = connectedMNode.getModule();

      // First, validate the connected module based on the controller module assignment
      // if the connected module failed to validate, and it is a tristate component,
      // follow its downstream connection point looking for the model
      if (modelIsCorrect(controllerCpNode, connectedModule))
      {
         mn = connectedMNode;
      }
      else if (moduleIsTristateComponent(connectedModule))
      {
         // A tristate component with no reachable downstream point ends the search with null.
         ConnectionPointNode downStreamCpNode =
            getDownStreamCpNode(eg, connectedMNode, controllerCpNode);
         if (downStreamCpNode != null)
            mn = getSimModelModuleNode(eg, controllerCpNode, downStreamCpNode);
      }
      else
      {
         MessageUtils.warningF(messageLogger, connectedModule, EMessageID.IllegalValue,
                  connectedModule.getName() + " is not a model nor a tristate component ");
      }

      return mn;
   }

   private boolean modelIsCorrect(ConnectionPointNode controllerCpNode, IModule connectedModule)
   {
      boolean modelIsCorrect = false;
      IConnectionPoint cp = controllerCpNode.getConnectionPoint();
      IModule controller = cp.getModule();
      String simModelName = getTbPartnerName(controller, cp);
      String simModelIntf = getTbPartnerIntf(controller, cp);
      String simModelClass = getTbPartnerExtAssignmentValue(controller, simModelName, "class");
      String connectedModuleName = connectedModule.getName();
      String connectedModuleClass = ElementUtils.getKindName(connectedModule);

      // The partner class value is used as a regex against the connected module's kind, while the
      // name test only needs simModelName somewhere inside the module name. For example, "ram0"
      // accepts a module named "my_ram0_inst". The interface part is only required to be
      // non-blank.
      if (AltString.isNotBlank(simModelName) && AltString.isNotBlank(simModelIntf) &&
         simModelClass != null &&
         connectedModuleClass.matches(simModelClass) &&
         connectedModuleName.matches("\\w*" + simModelName + "\\w*"))
      {
         modelIsCorrect = true;
      }

      return modelIsCorrect;
   }

   private String getTbPartnerName(IModule module, IConnectionPoint cp)
   {
      String partnerName = null;
      List<String> partnerHandles = getTbPartnerExtAssignmentHandles(module, cp);
      // The partner map value must split into exactly two dot-separated parts, name then
      // interface. For example, "mem.s1" gives name "mem"; "a.b.c" or "mem" gives null.
      if (partnerHandles.size() == 2)
         partnerName = partnerHandles.get(0);

      return partnerName;
   }

   private String getTbPartnerIntf(IModule module, IConnectionPoint cp)
   {
      String partnerIntf = null;
      List<String> partnerHandles = getTbPartnerExtAssignmentHandles(module, cp);
      if (partnerHandles.size() == 2)
         partnerIntf = partnerHandles.get(1);
      return partnerIntf;
   }

   private List<String> getTbPartnerExtAssignmentHandles(IModule module, IConnectionPoint cp)
   {
      List<String> extAssignmentHandles = new ArrayList<>();

      // For example, connection point "tcm0" reads the key "testbench.partner.map.tcm0".
      String extAssignmentKey = "testbench.partner.map." + cp.getName();
      Map<String, String> extAssignmentMap = getExtAssignmentMap(module);
      if (extAssignmentMap.containsKey(extAssignmentKey))
      {
         String extAssignmentHandlesValue = extAssignmentMap.get(extAssignmentKey);
         extAssignmentHandles = java.util.Arrays.asList(extAssignmentHandlesValue.split("\\."));
      }

      return extAssignmentHandles;
   }

   private String getTbPartnerExtAssignmentValue(IModule module,
                                                 String assignmentHandle,
                                                 String keyElement)
   {
      Map<String, String> extAssignmentMap = getExtAssignmentMap(module);
      String tbPartnerExtAssignmentKey =
         getTbPartnerExtAssignmentKey(assignmentHandle, keyElement, false);
      String tbPartnerExtAssignmentValue = null;

      if (extAssignmentMap.containsKey(tbPartnerExtAssignmentKey))
         tbPartnerExtAssignmentValue = extAssignmentMap.get(tbPartnerExtAssignmentKey);

      return tbPartnerExtAssignmentValue;
   }

   private String getTbPartnerExtAssignmentKey(String assignmentHandle,
                                               String attribute,
                                               boolean isRegex)
   {
      // For example, handle "mem" with "class" gives "testbench.partner.mem.class".
      String dotSeparator = DOT;

      if (isRegex)
         dotSeparator = "\\" + dotSeparator;

      return "testbench" + dotSeparator + "partner" + dotSeparator + assignmentHandle + dotSeparator +
         attribute;
   }

   private boolean moduleIsTristateComponent(IModule module)
   {
      boolean isTristateComponent = false;
      String moduleClass = ElementUtils.getKindName(module);

      // Only an exact kind-name match with one of the four listed components counts.
      if (AltString.isNotBlank(moduleClass) && TRISTATE_COMPONENTS.contains(moduleClass))
         isTristateComponent = true;

      return isTristateComponent;
   }

   private ConnectionPointNode getDownStreamCpNode(EnsembleGraph eg,
                                          ModuleNode currentModuleNode,
                                          ConnectionPointNode controllerCpNode)
   {
      ConnectionPointNode downStreamCpNode = null;

      if (currentModuleNode != null)
      {
         IModule currentModule = currentModuleNode.getModule();
         String currentModuleClass = ElementUtils.getKindName(currentModule);
         List<ConnectionPointNode> cpNodes = currentModuleNode.getConnectionPointNodes();
         // The first connection point matching the rule for this module's kind wins. Kinds not
         // listed here leave the result null.
         for (ConnectionPointNode cpNode : cpNodes)
         {
            if (PIN_SHARER.equals(currentModuleClass))
            {
               // for "altera_tristate_conduit_pin_sharer", downstream cpNode is the start connection point
               if (cpNode.getConnectionPoint().isStart())
               {
                  downStreamCpNode = getConnectedConnectionPointNode(eg, cpNode);
                  break;
               }
            }
            else if (TRISTATE_BRIDGE.equals(currentModuleClass))
            {
               if (cpNode.getConnectionPoint().getName().equals(TRISTATE_BRIDGE_OUT))
               {
                  downStreamCpNode = getConnectedConnectionPointNode(eg, cpNode);
                  break;
               }
            }
            else if (TRISTATE_TRANSLATOR.equals(currentModuleClass))
            {
               if (cpNode.getConnectionPoint().getName().equals(TRISTATE_TRANSLATOR_OUT))
               {
                  downStreamCpNode = getConnectedConnectionPointNode(eg, cpNode);
                  break;
               }
            }
            else if (PIN_DIVIDER.equals(currentModuleClass))
            {
               // A pin divider's downstream point is named after the controller module. For
               // example, controller "flash0" selects "flash0_tcm".
               String expectedCpName =
                  controllerCpNode.getModuleNode().getModule().getName() + "_" +
                  CONTROLLER_TCM;
               if (cpNode.getConnectionPoint().getName().equals(expectedCpName))
               {
                  downStreamCpNode = getConnectedConnectionPointNode(eg, cpNode);
                  break;
               }
            }
         }
      }
      else
      {
         // A null module node yields null after a warning.
         MessageUtils.warningF(messageLogger, currentModuleNode, EMessageID.IllegalValue,
                      "Component is a null object");
      }

      return downStreamCpNode;
   }

   // Returns a list of groups that match the regex. The 0th element corresponds to the overall match,
   // and each group corresponds to a parenthesized group in the regex, from left to right.
   private List<String> getMatcherGroups(String s, String regex)
   {
      List<String> matches = new ArrayList<>();
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(s);
      // The whole string must match; otherwise the list is empty. A group that took no part in the
      // match contributes a null entry.
      if (matcher.matches())
      {
         for (int i = 0; i <= matcher.groupCount(); i++)
         {
            matches.add(matcher.group(i));
         }
      }
      return matches;
   }
}
