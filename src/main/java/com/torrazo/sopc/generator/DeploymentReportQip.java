package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.sopcmodel.ensemble.DebugModulesOnlySystemFactory;
import com.torrazo.sopcmodel.extensions.IElementClassExtQipData;
import com.torrazo.sopcmodel.extensions.IQipStringExtension;
import com.torrazo.sopcmodel.internal.util.QipEntry;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.utilities.AltString;
import com.torrazo.version.AlteraVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ingroup SOPCGenSynthesisGroup
 *
 * Figure out the QIP files that will be involved with this generation.
 */
public class DeploymentReportQip extends DeploymentReportBase implements IGenerationReport
{

    /**
     * Path-variable name handed to QipEntry.makeQipContents for every block of this report, so all
     * blocks are written against the same name.
     */
    private static final String QIP_PATH = "qip_path";

    /**
     * Walks the generation-info tree once, collecting custom module entries, file entries and
     * talkback assignments into separate lists. The de-duplication sets cover the whole walk, so
     * each report needs a fresh visitor.
     */
    private static class QipVisitor implements EgiVisitor
    {
        private List<QipEntry> qipList;
        private List<QipEntry> fileEntriesList;
        private List<QipEntry> talkbackList;
        private String libraryName;
        private String environment;
        /**
         * Keyed by file path, so a file shared by several nodes is listed only under the first
         * node that reaches it.
         */
        private Set<String> filesVisited;
        private Set<String> entitiesVisited;

        public QipVisitor(String libraryName, String environment) {
            this.libraryName = libraryName;
            this.environment = environment;
            qipList = new ArrayList<QipEntry>();
            fileEntriesList = new ArrayList<QipEntry>();
            talkbackList = new ArrayList<QipEntry>();
            filesVisited = new HashSet<String>();
            entitiesVisited = new HashSet<String>();
        }

        @Override
        public void visit(IGenerationInfo egi) {
            // Ignore null nodes.
            if (egi == null) {
                return;
            }
            // Get all files for this module and use this information to create
            // a new QipEntry for it.

            String entity = egi.getName();
            // Each node uses its own Quartus synthesis library name when that name is not blank,
            // and otherwise the report-level default.
            String localLibName = getLibraryName(egi, libraryName);

            for (EntityFileInfo fileInfo : egi.getGeneratedFileInfos()) {
                // Only add each file once.
                if (filesVisited.contains(fileInfo.getPath())) {
                    continue;
                }
                filesVisited.add(fileInfo.getPath());

                // Null when the kind is null or not listed in the mapping switch. The entry is
                // still written in that case.
                QipEntry.EQipFileType fileType = mapFileKindToQipFileType(fileInfo.getKind());

                // For HPS_ISW files the INSTANCE_ASSIGNMENT must go in just before that file's
                // FILE entry, so the two stay adjacent and in this order.
                if (fileInfo.getKind() == IModuleGenerateFileSets2.EFileKind.HPS_ISW) {
                    // Two entries to add: add an assignment first.
                    QipEntry iswEntry = new QipEntry(QipEntry.EQipEntryType.INSTANCE_ASSIGNMENT);
                    iswEntry.setAssignmentFields("HPS_ISW_FILE", fileInfo.getPath(), localLibName, entity);

                    fileEntriesList.add(iswEntry);
                }

                QipEntry fileEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
                fileEntry.setFileEntryFields(fileInfo.getPath(), localLibName, fileType);

                fileEntriesList.add(fileEntry);

            }

            // Write out any specific QIP entries and macros that may be required
            // This can be multiple lines so handle it separately
            writeModuleSpecificQipEntries(egi);

            // Talkback entries for the element class of this entity, reported once per entity.
            IElementClass<?> elementClass = egi.getElementClass();
            // The root node (no parent) gets no talkback here, because getReport already writes
            // its IP_TOOL_* entries. Only child nodes mark their entity as visited, so a root
            // never blocks a later child of the same name.
            if (shouldReport(elementClass, entity)) {
                if (egi.getParent() != null) {
                    entitiesVisited.add(entity);
                    QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
                    newEntry.setAssignmentFields("IP_TOOL_NAME", elementClass.getName(), localLibName, entity);
                    talkbackList.add(newEntry);

                    newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
                    // A class with no version reports an empty IP_TOOL_VERSION.
                    newEntry.setAssignmentFields("IP_TOOL_VERSION", elementClass.getVersion() == null ? "" : elementClass.getVersion().getShortString(),
                            getLibraryName(egi, libraryName), entity);
                    talkbackList.add(newEntry);

                    newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
                    // Uses the report's tool name, so this matches the system-level IP_TOOL_ENV.
                    newEntry.setAssignmentFields("IP_TOOL_ENV", environment, localLibName, entity);
                    talkbackList.add(newEntry);
                }
            }
        }

        /**
         * Extracts module specific qip entries. A module qip string can be one of two forms.  It either has a %instanceName%
         * specified, meaning an entry should be made for all instances of the IP, or it is a one time entry.  The first case
         * is handled and only if the original QIP string contains it.
         *
         * @param egi    The egi to extract the qip data from.
         */
        private void writeModuleSpecificQipEntries(IGenerationInfo egi) {
            // Nodes with no module, or with no QIP string extension, add nothing.
            IModule module = egi.getModule();
            if (module != null &&
                module.getExtension(IQipStringExtension.class) != null)
            {
                String[] qipStringArr = module.getExtension(IQipStringExtension.class).getQipStrings();
                for (String qipString: qipStringArr) {
                    // there are two cases: either a %instanceName% is present, or it is a one
                    // time macro.
                    if (qipString.contains("%instanceName%")) {
                        // Adds one CUSTOM entry per instance name across all instantiator lists.
                        // For example, lists [u0, u1] and [u2] give three entries. With no
                        // instantiators, the string adds nothing.
                        Map<IGenerationInfo, List<String>> instantiators = egi.getInstantiators();
                        Collection<List<String>> instantiatorVals = instantiators.values();
                        for (List<String> listOfInstantiators : instantiatorVals) {

                            // replace the remainder of the tags, others will be left alone
                            String entityString = qipString.replaceAll("%entityName%", egi.getName());
                            entityString = entityString.replaceAll("%libraryName%", getLibraryName(egi, libraryName));

                            for (String instance: listOfInstantiators) {
                                // create the qip entry
                                QipEntry newAddedEntry = new QipEntry(QipEntry.EQipEntryType.CUSTOM);
                                // replace the instance name with the instance in this iteration
                                String qip = entityString.replaceAll("%instanceName%", instance);
                                newAddedEntry.setQipField(QipEntry.EQipFieldType.CUSTOM_TEXT, qip);

                                qipList.add(newAddedEntry);
                            }
                        }
                    } else {
                        // it's a one-time entry.
                        QipEntry newAddedEntry= new QipEntry(QipEntry.EQipEntryType.CUSTOM);
                        // %entityName% and %libraryName% are substituted here, and any other tag
                        // is left as written.
                        String qip = qipString.replaceAll("%entityName%", egi.getName());
                        qip = qip.replaceAll("%libraryName%", getLibraryName(egi, libraryName));
                        newAddedEntry.setQipField(QipEntry.EQipFieldType.CUSTOM_TEXT, qip);

                        qipList.add(newAddedEntry);
                    }
                }
            }
        }

        // For extracting data out of the visitor.
        public List<QipEntry> getTalkbackList() {
            return talkbackList;
        }

        public List<QipEntry> getFileEntryList() {
            return fileEntriesList;
        }

        public List<QipEntry> getGeneralPurposeQipList() {
            return qipList;
        }

        /**
         * The checks run in order: missing data, already reported, authorship, then the extension
         * flag. The visited check must come before the positive answers so that each entity
         * reports once.
         */
        private boolean shouldReport(IElementClass<?> elementClass, String entity) {
            // Nothing to report without an element class and an entity.
            if (elementClass == null || entity == null) {
                return false;
            }

            // Ensure each entry only gets reported once
            if (entitiesVisited.contains(entity)) {
                return false;
            }

            // Matches the authorship tag exactly and is case-sensitive. Such classes report even
            // without the QIP data extension.
            if (isAlteraElement(elementClass)) {
                return true;
            }

            IElementClassExtQipData qipData =
                    elementClass.getExtension(IElementClassExtQipData.class);
            // Classes from other authors report only when they carry the extension and it asks for
            // talkback.
            if (qipData == null) {
                return false;
            }
            return qipData.getReportToTalkback();
        }

        private boolean isAlteraElement(IElementClass<?> elementClass) {
            String authorship = elementClass.getTag(ECatalogCardTag.AUTHORSHIP);
            return (authorship != null && authorship.equals("Altera Corporation"));
        }

        /**
         * Encrypted HDL kinds map to the same type as their plain kinds. Any kind not listed stays
         * null.
         */
        private QipEntry.EQipFileType mapFileKindToQipFileType(IModuleGenerateFileSets2.EFileKind kind) {
            QipEntry.EQipFileType result = null;

            if (kind == null) {
                return result;
            }

            switch (kind) {
            // Options that are direct translations
            case VERILOG:
            case VERILOG_ENCRYPT:
                result = QipEntry.EQipFileType.VERILOG_FILE;
                break;
            case SYSTEM_VERILOG:
            case SYSTEM_VERILOG_ENCRYPT:
                result = QipEntry.EQipFileType.SYSTEMVERILOG_FILE;
                break;
            case VHDL:
            case VHDL_ENCRYPT:
                result = QipEntry.EQipFileType.VHDL_FILE;
                break;
            case SDC:
                result = QipEntry.EQipFileType.SDC_FILE;
                break;

            // These file kinds must be reported, but don't map to anything so
            // they get the generic MISC_FILE.
            case SYSTEM_VERILOG_INCLUDE:
            case VERILOG_INCLUDE:
            case HPS_ISW:
            case VPI_LIBRARY:
            case PLI_LIBRARY:
            case FLI_LIBRARY:
            case _INCLUDE_SYSTEM_VERILOG:
            case _INCLUDE_VERILOG:
                result = QipEntry.EQipFileType.MISC_FILE;
                break;
            }
            return result;
        }
    }

    /**
     * Return the qip report for this generation.
     *
     * @param egis  The generation infos; the first one, if any, is visited.
     * @return  The qip report.
     */
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger) {
        // Only the first generation info is visited. With an empty list the report holds only the
        // system-level and fixed entries.
        IGenerationInfo egi = null;
        if (!egis.isEmpty()) {
            egi = egis.get(0);
        }

        // The "mwpim" default is also used as IP_TOOL_ENV, both for the system and for every
        // talkback entry.
        String tool = this.getToolName();
        if (AltString.isBlank(tool)) {
            tool = "mwpim";
        }

        List<QipEntry> qipList = new ArrayList<QipEntry>();
        // Stays null without a component or with a blank component name, and then nodes without
        // their own synthesis library name also get null.
        String libraryName = null;

        IModule component = getComponent();
        if (component != null) {
            // it's a system that know that the library name is derived
            // from the system name
            String entity = component.getName();
            if (AltString.aintBlank(entity)) {
                libraryName = entity;
            }

            // get the ip tool name
            IElementClass<?> elementClass = component.getElementClass();
            String ipToolName = tool;
            // Under "mwpim" IP_TOOL_NAME becomes the system's element class name. Any other tool
            // name is used as is.
            if ("mwpim".equals(tool)) {
                if (elementClass != null) {
                    ipToolName = elementClass.getName();
                }
            }

            // add system qip info
            addSystemQipEntries(tool, qipList, libraryName, entity, ipToolName);

            // add the info to create the sopcinfo
            addSopcInfoQipEntry(component, qipList, libraryName, entity);

            // add the cmp file, if present
            addCmpQipEntry(component, qipList, libraryName, entity);

        } // end if

        // mark the qip as synthesis only
        addSynthOnlyQipEntry(qipList);

        // add the qsys file, if there is one
        addQsysFileQipEntry(qipList, libraryName);

        // Output order is fixed entries, custom module entries, file entries, then talkback. A
        // blank line comes before the file and talkback blocks, but not before the custom block.
        StringBuilder qipContents = new StringBuilder();
        // Dump out the qsys entries that are always present to the
        // stringBuilder.
        qipContents.append(QipEntry.makeQipContents(qipList, getOutputDirectory(), QIP_PATH));

        // Only attempt a visitor if there is an egi.
        if (egi != null) {
            QipVisitor visitor = new QipVisitor(libraryName, tool);
            egi.accept(visitor);

            if (visitor.getGeneralPurposeQipList().size() > 0) {
                qipContents.append(QipEntry.makeQipContents(visitor.getGeneralPurposeQipList(), getOutputDirectory(), QIP_PATH));
            }

            // Dump the visitor's contents to the stringBuilder.
            if (visitor.getFileEntryList().size() > 0) {
                qipContents.append('\n');
                qipContents.append(QipEntry.makeQipContents(visitor.getFileEntryList(), getOutputDirectory(), QIP_PATH));
            }
            if (visitor.getTalkbackList().size() > 0) {
                qipContents.append('\n');
                qipContents.append(QipEntry.makeQipContents(visitor.getTalkbackList(), getOutputDirectory(), QIP_PATH));
            }
        }

        return qipContents.toString();
    }

    /**
     * Added even when there is no component.
     */
    private void addSynthOnlyQipEntry(List<QipEntry> qipList) {
        QipEntry synthOnlyEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
        synthOnlyEntry.setQipField(QipEntry.EQipFieldType.ASSIGNMENT_NAME, "SYNTHESIS_ONLY_QIP");
        synthOnlyEntry.setQipField(QipEntry.EQipFieldType.ASSIGNMENT_VALUE, "ON");
        qipList.add(synthOnlyEntry);
    }

    private void addQsysFileQipEntry(List<QipEntry> qipList, String libraryName) {
        String sourceFile = getSourceFile();
        // Suffix match is case-sensitive, so other source files are not listed.
        if ((sourceFile != null) && (sourceFile.endsWith(".qsys"))) {
            // we only want .qsys
            QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
            newEntry.setFileEntryFields(sourceFile, libraryName, QipEntry.EQipFileType.MISC_FILE);
            qipList.add(newEntry);
        }
    }

    /**
     * The environment comes first and the tool name last. The version always comes from
     * AlteraVersion, not from the element class.
     */
    private void addSystemQipEntries(String env, List<QipEntry> qipList, String library, String entity, String tool) {

        QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
        newEntry.setAssignmentFields("IP_TOOL_NAME", tool, library, entity);
        qipList.add(newEntry);

        // system version
        newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
        newEntry.setAssignmentFields("IP_TOOL_VERSION", AlteraVersion.VERSION.toString(), library, entity);
        qipList.add(newEntry);

        newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
        newEntry.setAssignmentFields("IP_TOOL_ENV", env, library, entity);
        qipList.add(newEntry);

    }


    /**
     * Writes SLD_INFO when there is a sopcinfo report file or the system contains debug modules.
     * In the second case HAS_SOPCINFO is 0. For example, system "sys" with a sopcinfo file and
     * generation id 7 gives "QSYS_NAME sys HAS_SOPCINFO 1 GENERATION_ID 7".
     */
    private void addSopcInfoQipEntry(IModule module, List<QipEntry> qipList, String library, String entity) {

        Map<String, String> allReportFiles = getAllReportFiles();
        String sopcinfoFile = (allReportFiles != null) ? allReportFiles.get("sopcinfo") : null;
        boolean hasSopcinfo = AltString.isNotBlank(sopcinfoFile);
        // Skip unless there is a .sopcinfo file or the system contains debug modules.
        if (!hasSopcinfo && !DebugModulesOnlySystemFactory.containsDebugModules(getComponent())) {
            return;
        }
        if (hasSopcinfo) {
            QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
            newEntry.setFileEntryFields(sopcinfoFile, library, QipEntry.EQipFileType.SOPCINFO_FILE);
            qipList.add(newEntry);
        }

        QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.INSTANCE_ASSIGNMENT);
        StringBuilder text = new StringBuilder();
        text.append("QSYS_NAME " + entity); //$NON-NLS-1$
        text.append(String.format(" HAS_SOPCINFO %d", (hasSopcinfo ? 1 : 0))); //$NON-NLS-1$

        // GENERATION_ID is included only when the module declares that parameter.
        if (ElementUtils.getParameterDescriptor(module,
                                                "AUTO_GENERATION_ID") != null) {
            text.append(" GENERATION_ID " + module.getValueString("AUTO_GENERATION_ID")); //$NON-NLS-1$
        }
        newEntry.setAssignmentFields("SLD_INFO", text.toString(), library, entity);
        qipList.add(newEntry);
  }

    private void addCmpQipEntry(IModule module, List<QipEntry> qipList, String library, String entity) {
        Map<String, String> allReportFiles = getAllReportFiles();
        // A null report-file map or a blank "cmp" path adds nothing.
        String cmpFile = (allReportFiles != null) ? allReportFiles.get("cmp") : null;
        boolean hasCmp = AltString.isNotBlank(cmpFile);
        if (hasCmp) {
          QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
          newEntry.setFileEntryFields(cmpFile, library, QipEntry.EQipFileType.MISC_FILE);
          qipList.add(newEntry);
        }
  }

    /**
     * Get the library name, as seen by Quartus, for the synthesis logical view in the given egi.
     *
     * @param egi  The egi to get the library from.
     * @param defaultLibraryName  The default library name, if the egi doesn't specify one.
     * @return The resolved library name.
     */
    private static String getLibraryName(IGenerationInfo egi, String defaultLibraryName) {
        // The node must supply library info for QUARTUS_SYNTH, because it is used here without a
        // null check.
        ILibraryInfo libraryInfo = egi.getLibraryInfo(IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH);
        String localLibraryName = libraryInfo.getLibraryName();
        if (AltString.isBlank(localLibraryName)) {
            localLibraryName = defaultLibraryName;
        }
        return localLibraryName;
    }
}
