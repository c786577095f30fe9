package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.internal.util.QipEntry;
import com.torrazo.utilities.AltString;
import com.torrazo.version.AlteraVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Same layout as the QIP report, but every generated file is listed as MISC_FILE under one library
 * named "lib_" plus the system name. It writes no talkback, SLD_INFO or synthesis-only entries.
 */
public class DeploymentReportSip extends DeploymentReportBase implements IGenerationReport
{

    private static final String SIP_PATH = "sip_path";

    /**
     * Collects one FILE entry per distinct path across the whole walk, so each report needs a
     * fresh visitor.
     */
    private static class SipVisitor implements EgiVisitor {
        private List<QipEntry> qipList;
        private List<QipEntry> fileEntriesList;
        private String libraryName;
        private Set<String> filesVisited;

        public SipVisitor(String libraryName) {
            this.libraryName = libraryName;
            qipList = new ArrayList<QipEntry>();
            fileEntriesList = new ArrayList<QipEntry>();
            filesVisited = new HashSet<String>();
        }

        @Override
        public void visit(IGenerationInfo egi) {
            // Ignore null nodes.
            if (egi == null) {
                return;
            }
            // Get all files for this module and use this information to create
            // a new QipEntry for it.

            for (EntityFileInfo fileInfo : egi.getGeneratedFileInfos()) {
                // Only add each file once.
                if (filesVisited.contains(fileInfo.getPath())) {
                    continue;
                }
                filesVisited.add(fileInfo.getPath());

                QipEntry fileEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
                // Kind is ignored, and every node uses the report-level library, unlike the QIP
                // visitor's per-node library.
                fileEntry.setFileEntryFields(fileInfo.getPath(), libraryName, QipEntry.EQipFileType.MISC_FILE);

                fileEntriesList.add(fileEntry);
            }
        }

        // For extracting data out of the visitor.
        public List<QipEntry> getFileEntryList() {
            return fileEntriesList;
        }

        public List<QipEntry> getGeneralPurposeQipList() {
            return qipList;
        }
    }

    /**
     * Return the sip report for this generation.
     *
     * @param egis  The generation infos; the first one, if any, is visited.
     * @return  The sip report.
     */
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger) {
        // Only the first generation info is visited. An empty list leaves only the system-level
        // entries.
        IGenerationInfo egi = null;
        if (!egis.isEmpty()) {
            egi = egis.get(0);
        }

        String tool = this.getToolName();
        if (AltString.isBlank(tool)) {
            tool = "mwpim";
        }

        List<QipEntry> qipList = new ArrayList<QipEntry>();
        String libraryName = null;

        IModule component = getComponent();
        if (component != null) {
            // it's a system that know that the library name is derived
            // from the system name
            String entity = component.getName();
            if (AltString.aintBlank(entity)) {
                // For example, system "soc" gives library "lib_soc". Without a component or with a
                // blank name, the library stays null.
                libraryName = "lib_" + entity;
            }

            // get the ip tool name
            IElementClass<?> elementClass = component.getElementClass();
            String ipToolName = tool;
            if ("mwpim".equals(tool)) {
                if (elementClass != null) {
                    ipToolName = elementClass.getName();
                }
            }

            // add system qip info
            addSystemQipEntries(tool, qipList, libraryName, entity, ipToolName);

            // add spd file qip entry
            addSpdQipEntry(component, qipList, libraryName, entity);
        } // end if

        // add the qsys file, if there is one
        addQsysFileSipEntry(qipList, libraryName);

        // Output order is system entries, then the custom block, then a blank line and the file
        // entries.
        StringBuilder qipContents = new StringBuilder();
        // Dump out the qsys entries that are always present to the
        // stringBuilder.
        qipContents.append(QipEntry.makeQipContents(qipList, getOutputDirectory(), SIP_PATH));

        // Only attempt a visitor if there is an egi.
        if (egi != null) {
            SipVisitor visitor = new SipVisitor(libraryName);
            egi.accept(visitor);

            if (visitor.getGeneralPurposeQipList().size() > 0) {
                qipContents.append(QipEntry.makeQipContents(visitor.getGeneralPurposeQipList(), getOutputDirectory(), SIP_PATH));
            }

            // Dump the visitor's contents to the stringBuilder.
            if (visitor.getFileEntryList().size() > 0) {
                qipContents.append("\n");
                qipContents.append(QipEntry.makeQipContents(visitor.getFileEntryList(), getOutputDirectory(), SIP_PATH));
            }
        }

        return qipContents.toString();
    }

    /**
     * Same entries as the QIP report, with the environment first and the tool name last.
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

    private void addQsysFileSipEntry(List<QipEntry> qipList, String libraryName) {
        String sourceFile = getSourceFile();
        // Suffix match is case-sensitive.
        if ((sourceFile != null) && (sourceFile.endsWith(".qsys"))) {
            // we only want .qsys
            QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
            newEntry.setFileEntryFields(sourceFile, libraryName, QipEntry.EQipFileType.MISC_FILE);
            qipList.add(newEntry);
        }
    }

    private void addSpdQipEntry(IModule module, List<QipEntry> qipList, String library, String entity) {
        Map<String, String> allReportFiles = getAllReportFiles();
        // Adds nothing when the map is missing or the "spd" path is blank.
        if (allReportFiles != null) {
            String spdFile = allReportFiles.get("spd");
            if (AltString.aintBlank(spdFile)) {
                QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
                newEntry.setFileEntryFields(spdFile, library, QipEntry.EQipFileType.SPD_FILE);
                qipList.add(newEntry);
            }
        }
    }
}
