/*
 * Builds the simulation package report as an XML tree and returns it as a string. getReport takes
 * the generation infos and appends sections in a fixed order: file elements, merged elaboration
 * and simulation options, environment variables, the top-level name, device families, and
 * controller-to-model path maps. Simulator properties from every fileset are first merged into one
 * platform-by-property table, then split into per-simulator option strings and variable maps.
 * Device families and model maps both walk the pre-transform ensemble graph, so that graph must
 * exist before either runs. Warnings from merging and graph traversal go to the logger captured at
 * the start of getReport.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EOperatingSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.ESimulatorProperty;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2.EFilesetAttribute;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.ISimulatorProperties;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.reports.helpers.SimInfoFileElementsBuilder;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph.ConnectionNode;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph.ConnectionPointNode;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph.ModuleNode;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;
import com.google.common.base.Objects;
import com.google.common.collect.Table;
import com.google.common.collect.Table.Cell;
import com.google.common.collect.TreeBasedTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds the simulation package report (the "simPackage" XML document).
 */
public class DeploymentReportSimInfo extends DeploymentReportBase {

    /**
     * Element and attribute names written into the output XML; simulator, platform and value
     * attributes are shared by the option and environment-variable elements.
     */
    static final String ROOT_TAG = "simPackage";
    static final String SIMULATOR_ATTR = "simulator";
    static final String TOP_LEVEL_TAG = "topLevel";
    static final String TOP_LEVEL_NAME_ATTR = "name";
    static final String DEVICE_FAMILY_TAG = "deviceFamily";
    static final String DEVICE_FAMILY_NAME_ATTR = "name";
    static final String MODEL_MAP_TAG = "modelMap";
    static final String CONTROLLER_PATH_ATTR = "controllerPath";
    static final String MODEL_PATH_ATTR = "modelPath";
    static final String ELAB_OPTION_TAG = "elaborationOptions";
    static final String SIM_OPTION_TAG = "simulationOptions";
    static final String SIM_ENV_TAG = "simulatorEnvironmentVariable";
    static final String PLATFORM_ATTR = "platform";
    static final String ENV_VAR_ATTR = "variable";
    static final String VALUE_ATTR = "value";

    /**
     * Attribute suffixes of the postgeneration.simulation.<handle>.<attribute> assignment keys
     * read from a controller module.
     */
    private static final String TYPE_EXT_ASSIGNMENT = "type";
    private static final String OWNER_EXT_ASSIGNMENT = "param_owner";

    /**
     * Its constant's name is compared, case-sensitively, with the value of a ...type assignment to
     * select handles for the model map.
     */
    private static enum ParameterType {
        MEM_INIT
    };

    /**
     * Component kind names that getSimModelModuleNode passes through while searching for a
     * simulation model; the two "out" names and the "tcm" suffix pick the downstream connection
     * point in getDownStreamCpNode.
     */
    private static final String TRISTATE_BRIDGE = "altera_tristate_conduit_bridge";
    private static final String TRISTATE_TRANSLATOR = "altera_tristate_conduit_bridge_translator";
    private static final String PIN_SHARER = "altera_tristate_conduit_pin_sharer";
    private static final String PIN_DIVIDER = "altera_conduit_pin_divider";
    private static final String CONTROLLER_TCM = "tcm";
    private static final String TRISTATE_BRIDGE_OUT = "out";
    private static final String TRISTATE_TRANSLATOR_OUT = "out";

    private static final List<String> TRISTATE_COMPONENTS = Arrays.asList(TRISTATE_BRIDGE, TRISTATE_TRANSLATOR,
            PIN_SHARER, PIN_DIVIDER);

    /**
     * Built from getSimParamExtAssignmentKey with regex dots, giving
     * ^postgeneration\.simulation\.(\w+)\.type$; for the key postgeneration.simulation.mem0.type,
     * group 1 is mem0. DOT is a compile-time constant, so it is already usable here even though it
     * is declared further down.
     */
    private static Pattern simAssignmentsPattern = Pattern.compile("^"
            + getSimParamExtAssignmentKey("(\\w+)", TYPE_EXT_ASSIGNMENT, true) + "$");

    /**
     * Matches any single-word middle segment, for example postgeneration.sub0.device_family.
     */
    private static Pattern devFamilyPattern = Pattern.compile("^postgeneration\\.\\w+\\.device_family$");

    private static final String DOT = ".";

    /**
     * Simulator names used as the column key of the option tables and as the simulator attribute
     * in the XML.
     */
    public static final String ALDEC_SIMULATOR = "riviera";
    public static final String MENTOR_SIMULATOR = "modelsim";
    public static final String CADENCE_SIMULATOR = "ncsim";
    public static final String SYNOPSYS_SIMULATOR = "vcs";

    /**
     * Set at the start of getReport and read by every warning and error raised while merging
     * properties and walking the graph.
     */
    private IMessageLogger messageLogger;

    /**
     * Returns null without touching the logger or the graph when there are no generation infos;
     * otherwise the first element is treated as the top level.
     */
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger) {
        if (egis.size() == 0)
            return null;

        // Must be stored before option merging, because consolidateSimulatorProperties can log
        // conflicts.
        messageLogger = logger;

        // addDeviceFamily and addModelMapElement dereference preTransformEnsembleGraph, so it has
        // to be built before them.
        ensurePreTransformGraph();

        AltNode root = new AltNode(ROOT_TAG);
        AltNode.Builder builder = new AltNode.Builder(root);

        // Build file elements using helper class
        SimInfoFileElementsBuilder fileElementsBuilder = new SimInfoFileElementsBuilder(getOutputDirectory());
        fileElementsBuilder.buildFileElements(egis, builder);

        // Add the simulation options section, keeps track of order to merge conflicting options
        addSimulationOptions(egis, builder);

        // The top-level element follows the options and environment variables in the XML because
        // the builder appends sections in call order.
        addTopLevelElement(egis.get(0), builder);

        // Add the device families of the component and its submodules
        addDeviceFamily(builder);

        // Adding model path map
        addModelMapElement(builder);

        return AltNodeXML.toXmlString(root);
    }

    /**
     * Builds the pre-transform ensemble graph from the component if it is not yet available.
     */
    private void ensurePreTransformGraph() {
        // Builds the graph only once; a graph already set on the shared field is reused as it is.
        if (preTransformEnsembleGraph == null) {
            preTransformEnsembleGraph = EnsembleGraph.createFromModule(getComponent());
        }
    }

    /**
     * Merges simulator properties across all filesets, then emits one option element per
     * (platform, simulator) and one element per environment variable.
     */
    private void addSimulationOptions(List<IGenerationInfo> egis, AltNode.Builder builder) {
        Set<IFileSet2> filesets = new LinkedHashSet<IFileSet2>();

        // Collect filesets in reverse order
        List<IGenerationInfo> reversedEgis = new ArrayList<IGenerationInfo>(egis);
        // Filesets are merged from the last generation info to the first. For SINGLE_FIRST_WINS
        // properties this means the value from the last entry in egis is kept, and later
        // conflicting values only produce a warning.
        Collections.reverse(reversedEgis);

        // The LinkedHashSet drops a fileset that is already present and keeps the reversed
        // visiting order; infos without a fileset are skipped.
        for (IGenerationInfo egi : reversedEgis) {
            IFileSet2 fs = egi.getFileSet();
            if (fs != null) {
                filesets.add(fs);
            }
        }

        // TreeBasedTable keeps platforms and properties in their natural order, so option text is
        // ordered by property, not by the order in which filesets supplied it.
        Table<EOperatingSystem, ESimulatorProperty, Object> mergedTable = TreeBasedTable.create();

        // Consolidate all simulator options using appropriate merge operation for each HDL sim 'tag'
        for (IFileSet2 fileset : filesets) {
            // Filesets that carry no simulator properties attribute add nothing to the merge.
            ISimulatorProperties simOptions = (ISimulatorProperties) fileset
                    .getAttribute(EFilesetAttribute.SIMULATOR_PROPERTIES);
            if (simOptions == null) {
                continue;
            }
            Set<Cell<EOperatingSystem, ESimulatorProperty, Object>> fsOptions = simOptions.getSimulatorProperties();
            consolidateSimulatorProperties(mergedTable, fsOptions);
        }

        // Tables mapping: OS -> SIMULATOR -> OPTION STRING (or environment variables)
        Table<EOperatingSystem, String, StringBuilder> elabOptions = TreeBasedTable.create();
        // Column keys are simulator name strings, so output elements are sorted by platform and
        // then alphabetically by simulator.
        Table<EOperatingSystem, String, StringBuilder> simOptions = TreeBasedTable.create();
        Table<EOperatingSystem, String, Map<String, String>> envVariables = TreeBasedTable.create();

        // Extract simulation/elaboration options and environment variables associated with
        // each (platform, simulator) combination
        extractSimElabAndEnvProperties(mergedTable, elabOptions, simOptions, envVariables);

        // Use the aggregated simulation information to build the AltNode options, environment variables
        buildOptions(builder, ELAB_OPTION_TAG, elabOptions);
        // Elaboration elements are all written before simulation elements, and both before
        // environment variables.
        buildOptions(builder, SIM_OPTION_TAG, simOptions);
        buildEnvironmentVariables(builder, envVariables);
    }

    /**
     * Writes one simulatorEnvironmentVariable element per variable. Variable order within a
     * (platform, simulator) pair follows the HashMap and is not fixed.
     */
    private void buildEnvironmentVariables(AltNode.Builder builder,
            Table<EOperatingSystem, String, Map<String, String>> envVariables) {

        for (Cell<EOperatingSystem, String, Map<String, String>> cell : envVariables.cellSet()) {
            EOperatingSystem platform = cell.getRowKey();
            String simulator = cell.getColumnKey();
            Map<String, String> variablesMap = cell.getValue();

            // A pair whose map stayed empty, because every value was blank, produces no elements.
            for (Entry<String, String> varEntry : variablesMap.entrySet()) {
                builder.beginSection(SIM_ENV_TAG);
                builder.addAssignment(PLATFORM_ATTR, platform.toString());
                builder.addAssignment(SIMULATOR_ATTR, simulator);
                builder.addAssignment(ENV_VAR_ATTR, varEntry.getKey());
                builder.addAssignment(VALUE_ATTR, varEntry.getValue());
                builder.endSection();
            }
        }
    }

    /**
     * Writes one element per (platform, simulator) pair, with all options joined into a single
     * value string that starts with a space because of how addOption appends.
     */
    private void buildOptions(AltNode.Builder builder, String optionTag,
            Table<EOperatingSystem, String, StringBuilder> options) {

        for (Cell<EOperatingSystem, String, StringBuilder> cell : options.cellSet()) {
            EOperatingSystem platform = cell.getRowKey();
            String simulator = cell.getColumnKey();
            String optionString = cell.getValue().toString();

            builder.beginSection(optionTag);
            builder.addAssignment(PLATFORM_ATTR, platform.toString());
            builder.addAssignment(SIMULATOR_ATTR, simulator);
            builder.addAssignment(VALUE_ATTR, optionString);
            builder.endSection();
        }
    }

    /**
     * Sends each merged cell to the elaboration, simulation or environment table of the simulator
     * named by the property's usage; any usage not listed in the switch is dropped.
     */
    private void extractSimElabAndEnvProperties(
            Table<EOperatingSystem, ESimulatorProperty, Object> mergedTable,
            Table<EOperatingSystem, String, StringBuilder> elabOptions,
            Table<EOperatingSystem, String, StringBuilder> simOptions,
            Table<EOperatingSystem, String, Map<String, String>> envVariables) {

        for (Cell<EOperatingSystem, ESimulatorProperty, Object> cell : mergedTable.cellSet()) {
            EOperatingSystem platform = cell.getRowKey();
            ESimulatorProperty property = cell.getColumnKey();
            Object value = cell.getValue();

            // Each usage value fixes both the target table and the simulator name, so one property
            // reaches exactly one table and one column.
            switch (property.getPropertyUsage()) {
            case ALDEC_ELAB:
                addOption(elabOptions, platform, ALDEC_SIMULATOR, property, value);
                break;
            case ALDEC_SIM:
                addOption(simOptions, platform, ALDEC_SIMULATOR, property, value);
                break;
            case ALDEC_ENV:
                addEnvVariable(envVariables, platform, ALDEC_SIMULATOR, property, value);
                break;
            case CADENCE_ELAB:
                addOption(elabOptions, platform, CADENCE_SIMULATOR, property, value);
                break;
            case CADENCE_SIM:
                addOption(simOptions, platform, CADENCE_SIMULATOR, property, value);
                break;
            case CADENCE_ENV:
                addEnvVariable(envVariables, platform, CADENCE_SIMULATOR, property, value);
                break;
            case MENTOR_ELAB:
                addOption(elabOptions, platform, MENTOR_SIMULATOR, property, value);
                break;
            case MENTOR_SIM:
                addOption(simOptions, platform, MENTOR_SIMULATOR, property, value);
                break;
            case MENTOR_ENV:
                addEnvVariable(envVariables, platform, MENTOR_SIMULATOR, property, value);
                break;
            case SYNOPSYS_ELAB:
                addOption(elabOptions, platform, SYNOPSYS_SIMULATOR, property, value);
                break;
            case SYNOPSYS_SIM:
                addOption(simOptions, platform, SYNOPSYS_SIMULATOR, property, value);
                break;
            case SYNOPSYS_ENV:
                addEnvVariable(envVariables, platform, SYNOPSYS_SIMULATOR, property, value);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Stores a variable under the property name for the (platform, simulator) pair, creating that
     * pair's map the first time it is needed.
     */
    private void addEnvVariable(Table<EOperatingSystem, String, Map<String, String>> envVariables,
            EOperatingSystem platform, String simulator, ESimulatorProperty property, Object value) {

        // The map is put into the table before the value is known, so a pair can end up with an
        // empty map.
        Map<String, String> mapping = envVariables.get(platform, simulator);
        if (mapping == null) {
            mapping = new HashMap<String, String>();
            envVariables.put(platform, simulator, mapping);
        }

        // Stays empty for property types other than colon-joined and single-value, and the blank
        // check below then discards the variable.
        String valueString = "";
        switch (property.getPropertyType()) {
        case MULTI_JOIN_COLON_SEP:
            @SuppressWarnings("unchecked")
            Iterable<String> orderedValues = (Iterable<String>) value;
            valueString = StringUtils.join(orderedValues, ':');
            break;
        case SINGLE_FIRST_WINS:
            valueString = StringUtils.stripToEmpty((String) value);
            break;
        default:
            break;
        }

        // Well formed environment variables require >= 1 value
        if (StringUtils.isNotBlank(valueString)) {
            // A later property with the same name in the same pair replaces the earlier value.
            mapping.put(property.getName(), valueString);
        }
    }

    /**
     * Appends one property to the option string of a (platform, simulator) pair. Every fragment
     * begins with a space, so fragments can be concatenated without separators.
     */
    private void addOption(Table<EOperatingSystem, String, StringBuilder> options, EOperatingSystem platform,
            String simulator,
            ESimulatorProperty property, Object value) {

        // The builder is registered before the switch, so a property that appends nothing, such as
        // a false boolean, still produces an element with an empty value.
        StringBuilder optionsString = options.get(platform, simulator);
        if (optionsString == null) {
            optionsString = new StringBuilder();
            options.put(platform, simulator, optionsString);
        }

        // Merged multi-value cells hold the LinkedHashSet built in consolidateSimulatorProperties,
        // so values come in first-seen order. For name N and values [a, b]: colon join gives " N
        // a:b", space join gives " N a b", loose repeat gives " N a N b", and tight repeat gives "
        // Na Nb".
        switch (property.getPropertyType()) {
        case BOOLEAN_TRUE_WINS:
            Boolean boolValue = (Boolean) value;
            // Only the flag name is appended; a boolean has no value text.
            if (boolValue) {
                optionsString.append(' ' + property.getName());
            }
            break;
        case MULTI_JOIN_COLON_SEP:
            @SuppressWarnings("unchecked")
            Iterable<String> orderedValues = (Iterable<String>) value;
            String valueString = StringUtils.join(orderedValues, ':');
            optionsString.append(' ' + property.getName() + ' ' + valueString);
            break;
        case MULTI_JOIN_SPACE_SEP:
            // These casts depend on the merge step storing a Set of strings for every MULTI_*
            // type.
            orderedValues = (Iterable<String>) value;
            valueString = StringUtils.join(orderedValues, ' ');
            optionsString.append(' ' + property.getName() + ' ' + valueString);
            break;
        case MULTI_REPEAT_LOOSE:
            orderedValues = (Iterable<String>) value;
            for (String optVal : orderedValues) {
                optVal = StringUtils.stripToEmpty(optVal);
                // Values with a space or a leading dash are wrapped in quotes so they stay a
                // single argument; for example, a b becomes "a b" and -x becomes "-x".
                if (StringUtils.contains(optVal, ' ') || StringUtils.startsWith(optVal, "-")) {
                    optVal = '"' + optVal + '"';
                }
                optionsString.append(' ' + property.getName() + ' ' + optVal);
            }
            break;
        case MULTI_REPEAT_TIGHT:
            orderedValues = (Iterable<String>) value;
            // The property name and each value are written with nothing between them.
            for (String optVal : orderedValues) {
                optionsString.append(' ' + property.getName() + optVal);
            }
            break;
        case SINGLE_FIRST_WINS:
            // Uses the same quoting rule as the loose repeat, applied to the one retained value.
            String valueStr = StringUtils.stripToEmpty((String) value);
            if (StringUtils.contains(valueStr, ' ') || StringUtils.startsWith(valueStr, "-")) {
                valueStr = '"' + valueStr + '"';
            }

            optionsString.append(' ' + property.getName() + ' ' + valueStr);
            break;
        default:
            break;
        }
    }

    /**
     * Folds one fileset's cells into mergedTable using each property type's merge rule; the table
     * is changed in place.
     */
    private void consolidateSimulatorProperties(Table<EOperatingSystem, ESimulatorProperty, Object> mergedTable,
            Set<Cell<EOperatingSystem, ESimulatorProperty, Object>> fsSimProperties) {

        for (Cell<EOperatingSystem, ESimulatorProperty, Object> cell : fsSimProperties) {
            EOperatingSystem platform = cell.getRowKey();
            ESimulatorProperty simOption = cell.getColumnKey();
            Object value = cell.getValue();

            // Null when this platform and property pair has not been seen yet.
            Object existingValue = mergedTable.get(platform, simOption);

            switch (simOption.getPropertyType()) {
            case BOOLEAN_TRUE_WINS:
                Boolean boolValue = (Boolean) existingValue;
                // A null or false existing value is overwritten. Once a true value has been stored
                // it stays, whatever later filesets say.
                if (!BooleanUtils.toBoolean(boolValue))
                    mergedTable.put(platform, simOption, value);
                break;
            case MULTI_JOIN_COLON_SEP:
            case MULTI_JOIN_SPACE_SEP:
            case MULTI_REPEAT_LOOSE:
            case MULTI_REPEAT_TIGHT:
                // The first fileset to supply a multi-value property creates its set; later ones
                // append to it. Duplicates are dropped and the first-seen order is kept.
                Set<String> mergedStringSet;
                if (existingValue == null) {
                    mergedStringSet = new LinkedHashSet<String>();
                    mergedTable.put(platform, simOption, mergedStringSet);
                } else {
                    mergedStringSet = (Set<String>) existingValue;
                }
                // The incoming fileset value is read as a String array here, while the merged
                // value is stored as a Set.
                String[] valueArray = (String[]) value;
                Collections.addAll(mergedStringSet, valueArray);
                break;
            case SINGLE_FIRST_WINS:
                // The first value stored wins. An equal later value is ignored, and a different
                // one only triggers a warning naming both values.
                if (existingValue == null) {
                    mergedTable.put(platform, simOption, value);
                } else if (!Objects.equal(existingValue, value)) {
                    MessageUtils.warningF(messageLogger, null, EMessageID.ReportGenerationRelated,
                            "Conflicting values for sim property %s. Picking %s over %s",
                            simOption.getName(), existingValue, value);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Collects device families from the component's system-info parameter and from every module's
     * postgeneration.<word>.device_family assignment, and writes one element per distinct
     * normalized family.
     */
    private void addDeviceFamily(AltNode.Builder b) {
        // The TreeSet removes repeats that differ only in case or whitespace once normalized, and
        // emits families in sorted order.
        SortedSet<String> normalizedDeviceFamilies = new TreeSet<String>();

        IModule component = getComponent();
        // Modules without a device-family system-info parameter contribute only through their
        // assignments.
        IParameterDescriptor df = ElementUtils.findSystemInfoParameter(component,
                IParameterRequestSystemInfo.ESystemInfoType.DEVICE_FAMILY);

        if (df != null) {
            String deviceFamily = component.getValueString(df.getName());
            normalizedDeviceFamilies.add(normalizeDeviceFamily(deviceFamily));
        }

        // Every module node in the pre-transform graph is checked, not only the top component.
        for (ModuleNode moduleNode : preTransformEnsembleGraph.getModuleNodes()) {
            Map<String, String> assignments = getExtAssignmentMap(moduleNode.getModule());

            for (String assignmentKey : assignments.keySet()) {
                Matcher matcher = devFamilyPattern.matcher(assignmentKey);
                if (matcher.matches()) {
                    String deviceFamily = normalizeDeviceFamily(assignments.get(assignmentKey));
                    normalizedDeviceFamilies.add(deviceFamily);
                }
            }
        }

        // Families that normalize to an empty string are not written.
        if (!normalizedDeviceFamilies.isEmpty()) {
            for (String deviceFamily : normalizedDeviceFamilies) {
                if (!deviceFamily.isEmpty()) {
                    b.beginSection(DEVICE_FAMILY_TAG);
                    b.addAssignment(DEVICE_FAMILY_NAME_ATTR, deviceFamily);
                    b.endSection();
                }
            }
        }
    }

    /**
     * Removes all whitespace and lowercases the result; for example, "Family A" becomes "familya".
     */
    private static String normalizeDeviceFamily(String deviceFamily) {
        return deviceFamily.replaceAll("\\s", "").toLowerCase();
    }

    /**
     * The name comes from the first generation info, but a non-blank configuration name takes its
     * place.
     */
    private void addTopLevelElement(IGenerationInfo topEgi, AltNode.Builder b) {

        String topLevelName = topEgi.getName();
        String activeConfiguration = topEgi.getConfigurationName();

        // Prefer the active configuration name when it is set
        if (StringUtils.isNotBlank(activeConfiguration)) {
            topLevelName = activeConfiguration;
        }

        b.beginSection(TOP_LEVEL_TAG);
        b.addAssignment(TOP_LEVEL_NAME_ATTR, topLevelName);
        b.endSection();
    }

    /**
     * For each module and each of its MEM_INIT handles, writes a modelMap element pairing the
     * module's hierarchy path with the path of the resolved simulation model. Handles whose model
     * path cannot be resolved are skipped without producing an element.
     */
    private void addModelMapElement(AltNode.Builder builder) {

        for (ModuleNode moduleNode : preTransformEnsembleGraph.getModuleNodes()) {

            // Modules without MEM_INIT type assignments give an empty list and produce no
            // elements.
            List<String> paramHandles = getSimExtAssignmentHandles(moduleNode.getModule());
            for (String paramHandle : paramHandles) {

                // Looking up the hierarchy name of the simulation controller component (ex. tcm instance)
                String controllerPath = getModuleHierarchy(moduleNode);
                // Looking up the hierarchy name of the simulation model component (ex. extmem)
                String modelPath = getModelPath(moduleNode, controllerPath, paramHandle);
                // A null model path means the lookup failed and a warning may already have been
                // logged; no element is written in that case.
                if (AltString.isNotBlank(modelPath)) {
                    builder.beginSection(MODEL_MAP_TAG);
                    builder.addAssignment(CONTROLLER_PATH_ATTR, controllerPath);
                    builder.addAssignment(MODEL_PATH_ATTR, modelPath);
                    builder.endSection();
                }
            }
        }

    }

    /* Returns the handles from regex group 1 of the module's assignments filtered by value */
    private static List<String> getSimExtAssignmentHandles(IModule m) {

        // Getting all the module's external assignment
        Map<String, String> extAssignmentMap = getExtAssignmentMap(m);

        // Order follows the assignment map's key order.
        List<String> extAssignmentHandles = new ArrayList<String>();
        for (String extAssignmentKey : extAssignmentMap.keySet()) {
            List<String> matcherGroups = getMatcherGroups(extAssignmentKey, simAssignmentsPattern);

            // A successful match gives [whole key, handle]; a non-match gives an empty list. Size
            // greater than one therefore means the key matched.
            if (matcherGroups.size() > 1) {
                String extAssignmentHandle = matcherGroups.get(1);
                String extAssignmentValue = extAssignmentMap.get(extAssignmentKey);

                // Keep only MEM_INIT assignments
                if (extAssignmentValue.equals(ParameterType.MEM_INIT.name()))
                    extAssignmentHandles.add(extAssignmentHandle);
            }
        }

        return extAssignmentHandles;
    }

    /**
     * Modules with no assignments extension are treated as having no assignments.
     */
    private static Map<String, String> getExtAssignmentMap(IModule module) {
        IElementExtAssignments ea = module.getExtension(IElementExtAssignments.class);
        if (ea == null)
            return Collections.emptyMap();
        return ea.getExtAssignments();
    }

    /**
     * With isRegex true, the dots are escaped so that the result can be embedded in
     * simAssignmentsPattern.
     */
    private static String getSimParamExtAssignmentKey(String assignmentHandle, String attribute, boolean isRegex) {
        String dotSeparator = DOT;
        if (isRegex)
            dotSeparator = "\\" + dotSeparator;

        // For the handle mem0 and the attribute param_owner, the plain form is
        // postgeneration.simulation.mem0.param_owner.
        return "postgeneration" + dotSeparator + "simulation" + dotSeparator
                + assignmentHandle + dotSeparator + attribute;
    }

    // Returns the architecture path of the module represented by mNode
    private static String getModuleHierarchy(ModuleNode mNode) {
        // Builds the path by recursing through owner module nodes from the root down; a module sub
        // under top, which is under sys, gives sys.top.sub.
        String hierarchyName = mNode.getModule().getName();
        ModuleNode parent = mNode.getOwnerModuleNode();
        if (parent != null) {
            hierarchyName = getModuleHierarchy(parent) + DOT + hierarchyName;
        }
        return hierarchyName;
    }

    /*
     * Returns the hierarchy path of the simulation model reached from the controller's connection point named by the
     * 'postgeneration.simulation.<memType>.param_owner' assignment, or the controller path when that assignment
     * has no value.
     */
    private String getModelPath(ModuleNode controllerMNode, String controllerPath, String paramHandle) {

        // Null is returned when the named connection point is missing, when it is not connected to
        // exactly one peer, or when no model is found along the chain.
        String modelPath = null;
        IModule controller = controllerMNode.getModule();
        Map<String, String> extAssignmentMap = getExtAssignmentMap(controller);

        // The handle found by the .type assignment selects the matching .param_owner key on the
        // same controller.
        String paramOwnerKey = getSimParamExtAssignmentKey(paramHandle, OWNER_EXT_ASSIGNMENT, false);
        String paramOwnerValue = extAssignmentMap.get(paramOwnerKey);
        if (AltString.isNotBlank(paramOwnerValue)) {

            // If two connection points share a name, the last one seen is the one kept in the map.
            Map<String, IConnectionPoint> cpNameMap = new HashMap<String, IConnectionPoint>();
            for (IConnectionPoint cp : controller.getConnectionPoints()) {
                cpNameMap.put(cp.getName(), cp);
            }

            // The param_owner value must exactly match a connection point name of the controller;
            // otherwise a warning is logged and no path is returned.
            if (cpNameMap.containsKey(paramOwnerValue)) {
                IConnectionPoint cp = cpNameMap.get(paramOwnerValue);
                ConnectionPointNode cpNode = preTransformEnsembleGraph.getConnectionPointNode(cp);
                ConnectionPointNode connectedCpNode = getConnectedConnectionPointNode(cpNode);

                if (connectedCpNode != null) {
                    ModuleNode modelMNode = getSimModelModuleNode(cpNode, connectedCpNode);
                    if (modelMNode != null) {
                        modelPath = getModuleHierarchy(modelMNode);
                    }
                }
            } else {
                MessageUtils.warningF(messageLogger, paramOwnerValue, EMessageID.ReportGenerationRelated,
                        paramOwnerValue + " is not a connection point in " + controller.getName());
            }
        } else {
            // Without a param_owner value the controller itself is used as the model path
            modelPath = controllerPath;
        }
        return modelPath;
    }

    /**
     * Follows a connection point to its single peer. If the point is exported, it recurses onto
     * the exterior point, so the search climbs out through exports until it reaches a directly
     * connected point. Any other status gives null.
     */
    private ConnectionPointNode getConnectedConnectionPointNode(ConnectionPointNode cpNode) {
        ConnectionPointNode connectedCpNode = null;

        int validated = validateConnectionPointNode(cpNode);
        // Status 2 means exactly one connection and no export, so the first connection node leads
        // to the peer.
        if (validated == 2) {
            ConnectionNode cNode = cpNode.getConnectionNodes().get(0);
            connectedCpNode = cNode.getOtherNode(cpNode);
        } else if (validated == 3) {
            connectedCpNode = getConnectedConnectionPointNode(cpNode.getExteriorConnectionPointNode());
        }

        return connectedCpNode;
    }

    /**
     * Classifies a connection point for getConnectedConnectionPointNode and warns on the ambiguous
     * cases. For example, one connection and no export gives 2; no connections plus an export
     * gives 3; two connections give 0.
     */
    private int validateConnectionPointNode(ConnectionPointNode cpNode) {
        int status = 0;
        if (cpNode == null) {
            MessageUtils.errorF(messageLogger, cpNode, EMessageID.ReportGenerationRelated,
                    "calling validateConnectionPointNode with null connectionPointNode");
        } else {
            int cNodeSize = cpNode.getConnectionNodes().size();
            ConnectionPointNode exportedCpNode = cpNode.getExteriorConnectionPointNode();

            // 0 = failed. 1 = unconnected, 2 = single connection, 3 = exported
            if (cNodeSize > 0 && exportedCpNode != null) {
                // Being both connected and exported counts as a failure, because the peer to
                // follow would be ambiguous.
                MessageUtils.warningF(messageLogger, cpNode,
                        EMessageID.ReportGenerationRelated, cpNode.toString() + " has " + cNodeSize
                                + " connection(s) and is exported.");
                status = 0;
            } else if (cNodeSize > 1) {
                MessageUtils.warningF(messageLogger, cpNode, EMessageID.ReportGenerationRelated,
                        cpNode.toString() + " has " + cNodeSize + " connection(s) / memory models.");
                status = 0;
            } else if (cNodeSize == 0 && exportedCpNode == null) {
                status = 1;
            } else if (cNodeSize == 1) {
                status = 2;
            } else {
                // The only case left here is no connections with an exterior point present, which
                // is the exported case.
                status = 3;
            }
        }
        return status;
    }

    /**
     * Decides whether the peer module is the expected model. If it is not but the peer is one of
     * the listed tristate kinds, the search steps to that kind's downstream connection and
     * repeats. Any other module ends the search with a warning.
     */
    private ModuleNode getSimModelModuleNode(ConnectionPointNode controllerCpNode,
            ConnectionPointNode connectedCpNode) {
        ModuleNode mn = null;
        ModuleNode connectedMNode = connectedCpNode.getModuleNode();
        IModule connectedModule = connectedMNode.getModule();
        // controllerCpNode stays fixed through the recursion, so every candidate is checked
        // against the controller's own partner assignments.
        if (modelIsCorrect(controllerCpNode, connectedModule)) {
            mn = connectedMNode;
        } else if (moduleIsTristateComponent(connectedModule)) {
            // A null downstream point, such as a tristate module with no matching connection
            // point, ends the search with null.
            ConnectionPointNode downStreamCpNode = getDownStreamCpNode(connectedMNode, controllerCpNode);
            if (downStreamCpNode != null) {
                mn = getSimModelModuleNode(controllerCpNode, downStreamCpNode);
            }
        } else {
            MessageUtils.warningF(messageLogger, connectedModule, EMessageID.ReportGenerationRelated,
                    connectedModule.getName() + " is not a model nor a tristate component ");
        }
        return mn;
    }

    /**
     * The peer is accepted only when the controller's partner map names both a model and an
     * interface, a class is defined for that model, the peer's kind fully matches that class as a
     * regex, and the peer's name contains the model name with only word characters around it. For
     * model name ext, the names ext and a_ext_0 match, but a.ext does not.
     */
    private static boolean modelIsCorrect(ConnectionPointNode controllerCpNode, IModule connectedModule) {
        boolean modelIsCorrect = false;
        IConnectionPoint cp = controllerCpNode.getConnectionPoint();
        IModule controller = cp.getModule();
        String simModelName = getTbPartnerName(controller, cp);
        String simModelIntf = getTbPartnerIntf(controller, cp);

        // Reads the testbench.partner.<modelName>.class assignment from the controller.
        String simModelClass = getTbPartnerExtAssignmentValue(controller, simModelName, "class");
        String connectedModuleName = connectedModule.getName();
        String connectedModuleClass = ElementUtils.getKindName(connectedModule);

        // Both model name and model class are used as regular expressions here, so any regex
        // characters they contain keep their meaning.
        if (AltString.isNotBlank(simModelName) && AltString.isNotBlank(simModelIntf)
                && AltString.isNotBlank(simModelClass) && connectedModuleClass.matches(simModelClass)
                && connectedModuleName.matches("\\w*" + simModelName + "\\w*")) {
            modelIsCorrect = true;
        }

        return modelIsCorrect;
    }

    /**
     * The map value must split into exactly two dot-separated parts; mem.conduit gives the name
     * mem, while a value with one or three parts gives null.
     */
    private static String getTbPartnerName(IModule module, IConnectionPoint cp) {
        String partnerName = null;
        List<String> partnerHandles = getTbPartnerExtAssignmentHandles(module, cp);
        if (partnerHandles.size() == 2) {
            partnerName = partnerHandles.get(0);
        }
        return partnerName;
    }

    private static String getTbPartnerIntf(IModule module, IConnectionPoint cp) {
        String partnerIntf = null;
        List<String> partnerHandles = getTbPartnerExtAssignmentHandles(module, cp);
        if (partnerHandles.size() == 2) {
            partnerIntf = partnerHandles.get(1);
        }
        return partnerIntf;
    }

    /**
     * Reads testbench.partner.map.<connection point name> from the module and splits it on literal
     * dots; a missing key gives an empty list.
     */
    private static List<String> getTbPartnerExtAssignmentHandles(IModule module, IConnectionPoint cp) {
        List<String> extAssignmentHandles = new ArrayList<String>();

        String extAssignmentKey = "testbench.partner.map." + cp.getName();
        Map<String, String> extAssignmentMap = getExtAssignmentMap(module);
        if (extAssignmentMap.containsKey(extAssignmentKey)) {
            String extAssignmentHandlesValue = extAssignmentMap.get(extAssignmentKey);
            // String.split removes trailing empty strings, so a value ending in a dot yields fewer
            // parts.
            extAssignmentHandles = Arrays.asList(extAssignmentHandlesValue.split("\\."));
        }
        return extAssignmentHandles;
    }

    /**
     * Returns null when the assignment is missing; with a null handle the key contains the text
     * "null" and normally matches nothing.
     */
    private static String getTbPartnerExtAssignmentValue(IModule module, String assignmentHandle, String keyElement) {
        Map<String, String> extAssignmentMap = getExtAssignmentMap(module);
        String tbPartnerExtAssignmentKey = getTbPartnerExtAssignmentKey(assignmentHandle, keyElement, false);
        String tbPartnerExtAssignmentValue = null;

        if (extAssignmentMap.containsKey(tbPartnerExtAssignmentKey)) {
            tbPartnerExtAssignmentValue = extAssignmentMap.get(tbPartnerExtAssignmentKey);
        }

        return tbPartnerExtAssignmentValue;
    }

    /**
     * Builds testbench.partner.<handle>.<attribute>, with regex-escaped dots when isRegex is true.
     */
    private static String getTbPartnerExtAssignmentKey(String assignmentHandle, String attribute, boolean isRegex) {
        String dotSeparator = DOT;
        if (isRegex)
            dotSeparator = "\\" + dotSeparator;

        return "testbench" + dotSeparator + "partner" + dotSeparator
                + assignmentHandle + dotSeparator + attribute;
    }

    /**
     * Membership is by exact, case-sensitive kind name in the fixed TRISTATE_COMPONENTS list.
     */
    private static boolean moduleIsTristateComponent(IModule module) {
        boolean isTristateComponent = false;
        String moduleClass = ElementUtils.getKindName(module);
        if (AltString.isNotBlank(moduleClass) && TRISTATE_COMPONENTS.contains(moduleClass))
            isTristateComponent = true;

        return isTristateComponent;
    }

    /**
     * Picks the connection point that leads away from the controller according to the module's
     * kind, then follows it through getConnectedConnectionPointNode. The loop stops at the first
     * matching point; if no point matches, the result is null.
     */
    private ConnectionPointNode getDownStreamCpNode(ModuleNode currentModuleNode, ConnectionPointNode controllerCpNode) {
        ConnectionPointNode downStreamCpNode = null;
        if (currentModuleNode != null) {
            IModule currentModule = currentModuleNode.getModule();
            String currentModuleClass = ElementUtils.getKindName(currentModule);

            // Connection points are checked in the order the module node returns them, so with
            // several start points the first one is used.
            List<ConnectionPointNode> cpNodes = currentModuleNode.getConnectionPointNodes();
            for (ConnectionPointNode cpNode : cpNodes) {
                if (PIN_SHARER.equals(currentModuleClass)) {
                    // The downstream connection is the 'start' connection.
                    if (cpNode.getConnectionPoint().isStart()) {
                        downStreamCpNode = getConnectedConnectionPointNode(cpNode);
                        break;
                    }
                } else if (TRISTATE_BRIDGE.equals(currentModuleClass)) {
                    // The downstream connection is the 'out' connection.
                    if (cpNode.getConnectionPoint().getName().equals(TRISTATE_BRIDGE_OUT)) {
                        downStreamCpNode = getConnectedConnectionPointNode(cpNode);
                        break;
                    }
                } else if (TRISTATE_TRANSLATOR.equals(currentModuleClass)) {
                    // The downstream connection is the 'out' connection.
                    if (cpNode.getConnectionPoint().getName().equals(TRISTATE_TRANSLATOR_OUT)) {
                        downStreamCpNode = getConnectedConnectionPointNode(cpNode);
                        break;
                    }
                } else if (PIN_DIVIDER.equals(currentModuleClass)) {
                    // The downstream connection connection point name is the controller instance name and
                    // controller's 'tcm' interface.
                    String expectedCpName = controllerCpNode.getModuleNode().getModule().getName() + '_'
                            + CONTROLLER_TCM;
                    // For a controller named c0 the expected point name is c0_tcm.
                    if (cpNode.getConnectionPoint().getName().equals(expectedCpName)) {
                        downStreamCpNode = getConnectedConnectionPointNode(cpNode);
                        break;
                    }
                }
            }
        } else {
            MessageUtils.warningF(messageLogger, currentModuleNode, EMessageID.ReportGenerationRelated,
                    "Component is a null object");
        }
        return downStreamCpNode;
    }

    // Returns all the capturing groups that matched pattern.
    private static List<String> getMatcherGroups(String s, Pattern pattern) {
        // Creating a matcher for the input string
        List<String> matches = new ArrayList<String>();
        // Collects group 0, the whole input, followed by every capturing group, but only when the
        // entire string matches.
        Matcher matcher = pattern.matcher(s);
        // The entire input string counts as group 0
        if (matcher.matches()) {
            // groupCount excludes group 0, so the inclusive bound gives groupCount plus one
            // entries.
            for (int i = 0; i <= matcher.groupCount(); i++) {
                matches.add(matcher.group(i));
            }
        }

        return matches;
    }
}
