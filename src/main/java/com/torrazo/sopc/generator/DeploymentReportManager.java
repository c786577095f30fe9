package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.IModifiableLibrarian;
import com.torrazo.qsys.ipxact.report.DeploymentReportIPXACT;
import com.torrazo.sopc.generator.interfaces.IElusiveReport;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopc.generator.interfaces.ISystemGenerator;
import com.torrazo.sopc.generator.reports.DeploymentReportCsv;
import com.torrazo.sopc.generator.reports.DeploymentReportDatasheet;
import com.torrazo.sopc.generator.reports.DeploymentReportDebugInfo;
import com.torrazo.sopc.generator.reports.DeploymentReportDot;
import com.torrazo.sopc.generator.reports.DeploymentReportFileList;
import com.torrazo.sopc.generator.reports.DeploymentReportGreybox;
import com.torrazo.sopc.generator.reports.DeploymentReportHtml;
import com.torrazo.sopc.generator.reports.DeploymentReportPpf;
import com.torrazo.sopc.generator.reports.DeploymentReportQip;
import com.torrazo.sopc.generator.reports.DeploymentReportRegMap;
import com.torrazo.sopc.generator.reports.DeploymentReportSimInfo;
import com.torrazo.sopc.generator.reports.DeploymentReportSip;
import com.torrazo.sopc.generator.reports.DeploymentReportTalkback;
import com.torrazo.sopc.generator.reports.DeploymentReportTxt;
import com.torrazo.sopc.generator.reports.DeploymentReportXml;
import com.torrazo.sopc.generator.systemview.ElementView;
import com.torrazo.sopc.generator.tree.IUniqueTree;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// CHECKSTYLE:OFF Keep public static variables near top of file. BEGIN
/**
 * Interface, implementation, and factory for driving 
 * {@link IGenerationReport} objects. This class's purpose is: 
 *
 * <OL>
 * <LI>Register all of the Generation Reports, by "kind" such that they can
 * be fetched, usually by the tool which asks the module to generate itself. 
 *
 * <LI>Remember and fetch Generation Reports.
 *
 * <LI>Pass any data that is common to all Generation Reports into them, such
 * as things like the message logger, module being generated, etc.
 *
 * <LI>Triggering the report code at the correct time in generation. Report
 * writing is split into "pre generation" reports and "post generation" 
 * reports. Pre-gen reports use elements of the input Module, and can be run 
 * before generation. 
 * Post-gen reports use the outputs of the downstream tool, such as those of 
 * HDL or software generation.
 *
 * <LI> Calculate a report map, from the requests of a user.
 * </OL>
 *
 * Note: A common idiom for reports is as follows:
 * getReportManager().getReportNames()
 * getReportManager().initializeReportData()
 * getReportManager().writePreGenerationReports()
 * doGeneration
 * getReportManager().writePostGenerationReports()
 */
public class DeploymentReportManager {

    /** 
     * The types of report to be generated.
     */
    public enum EGenerationPrePost {

        /**Pre-generation reports run at the start of post-transform generation.*/
        PreGeneration,

        /**Post-generation reports run at the end of post-transform generation.*/
        PostGeneration
    }
    /**
     * Map of report kinds pre-generation.
     */
    private Map<String, IGenerationReport> preGenerationReportKinds;

    /**
     * Map of report kinds post-generation.
     */
    private Map<String, IGenerationReport> postGenerationReportKinds;

    /**
     * Should the reports be written.
     */
    private boolean stopWriteReports;

    /**
     * The source file.
     */
    private String sourceFile = null;
    /**
     * The target device family.
     */
    private String deviceFamily;
    /**
     * The target device.
     */
    private String device;
    /**
     * The module being reported on.
     */
    private IModule module;
    /**
     * The tool that is generating the module.
     */
    private String toolName = null;
    /**
     * Debug mode, passed on to the reports.
     */
    private boolean debug = false;
    /**
     * Collection of report kinds to output file-name. Null if no reports are 
     * expected.
     */
    private Map<String, String> reportFiles;
    /**
     * A handle to the ensemble graph.
     */
    private EnsembleGraph preTransformGraph;
    /**
     * A handle to the librarian.
     */
    private IModifiableLibrarian librarian;

    /**
     * Use static constructor.
     */
    private DeploymentReportManager() {
        this.toolName = null;
        // LinkedHashMap keeps registration order. That is the order getReportNames lists reports
        // in and the order writeReports writes them within each phase.
        this.preGenerationReportKinds
            = new LinkedHashMap<String, IGenerationReport>();
        this.postGenerationReportKinds
            = new LinkedHashMap<String, IGenerationReport>();
        this.librarian = null;
    }

    /**
     * Create a Report manager, containing all reports.
     * @return DeploymentReportManager report manager.
     */
    public static DeploymentReportManager create() {
        // The order of the add calls below is the write order within each phase. Each report is
        // keyed by its getReportName value, so the keys come from the descriptions bundle, not
        // from these class names.
        DeploymentReportManager rk = new DeploymentReportManager();
        rk.add(new DeploymentReportTalkback(),
            EGenerationPrePost.PreGeneration);
        rk.add(new DeploymentReportSopcinfo(),
            EGenerationPrePost.PreGeneration);
        rk.add(new DeploymentReportDot(),
            EGenerationPrePost.PreGeneration);
        rk.add(new DeploymentReportBsf(),
            EGenerationPrePost.PreGeneration);
        rk.add(new DeploymentReportPpf(),
            EGenerationPrePost.PreGeneration);
        rk.add(new DeploymentReportDatasheet(),
            EGenerationPrePost.PreGeneration);
        rk.add(new DeploymentReportRegMap(),
            EGenerationPrePost.PreGeneration);

        // Reports from here on are post-generation. Only these receive generation infos, messages
        // and the system tree.
        rk.add(new DeploymentReportCmp(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportXml(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportTxt(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportQip(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportSip(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportHtml(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportCsv(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportSimInfo(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportIPXACT(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportFileList(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportDebugInfo(),
            EGenerationPrePost.PostGeneration);
        rk.add(new DeploymentReportGreybox(),
            EGenerationPrePost.PostGeneration);

        return rk;
    }

    /**
     * Set the librarian, passed on to the reports when they are written.
     * @param l IModifiableLibrarian The librarian.
     */
    public void setLibrarian(IModifiableLibrarian l) {
        this.librarian = l;
    }

    /**
     * Given a kind of report, return the associated report. Doesn't
     * restrict based on pre or post generation.
     * @param kind The kind of report to fetch.
     * @return IGenerationReport The report associated with the kind,
     * if one exists, otherwise null.
     */
    public IGenerationReport getReport(String kind) {
        return getReport(kind, null);
    }

    /**
     * Given a kind of report, return the associated report, only if 
     * it is of the correct pre/post type.
     * @param kind The kind of report to fetch.
     * @param prePost Whether the report is pre or post generation.
     * If null, return it no matter what.
     * @return IGenerationReport The associated report, if one exists, 
     * otherwise null.
     */
    public IGenerationReport getReport(
        String kind,
        EGenerationPrePost prePost)
    {
        // With no phase given, the pre-generation map is searched first. A kind present in both
        // phases therefore resolves to the pre-generation report.
        if (prePost == null) {
            if (this.preGenerationReportKinds.containsKey(kind)) {
                return this.preGenerationReportKinds.get(kind);
            } else {
                return this.postGenerationReportKinds.get(kind);
            }
        }

        // Any non-null value other than PreGeneration selects the post-generation map.
        switch (prePost) {
            case PreGeneration:
                return this.preGenerationReportKinds.get(kind);
            default:
                return this.postGenerationReportKinds.get(kind);
        }
    }

    /**
     * Given a set of report kinds, return a set of reports which
     * will be used after the given generation. For example, 
     * asking for reports from kinds <b>talkback</b> and 
     * <b>hdl</b>, during <b>pre-generation</b> returns a 
     * map with one value, for key <b>talkback</b>. <b>hdl</b> is
     * done after generation so is not selected here.
     *
     * @param genWhen Whether the reports that the manager returns are 
     * pre or post generation.  Specify null for either.
     * @param reportKinds The collection of kinds of reports to be fetched.
     * @return Map all of the reports, with the keys of 
     * reportKinds for which a report is known.
     */
    public Map<String, IGenerationReport> getReportsOfKind(
        EGenerationPrePost genWhen,
        Collection<String> reportKinds)
    {
        // Being a HashMap, the result does not keep the order of reportKinds. Kinds with no report
        // in the requested phase are left out, and a null reportKinds throws.
        Map<String, IGenerationReport> reportsMap
            = new HashMap<String, IGenerationReport>();
        for (String reportKind : reportKinds) {
            IGenerationReport report = getReport(reportKind, genWhen);
            if (report == null) {
                continue;
            }
            reportsMap.put(reportKind, report);
        }

        return reportsMap;
    }

    /**
     * Using the pre/post information, get reports which
     * will execute for "things" written pre- or post- module generation.
     * 
     * @param genWhen Request reports to write that can be written pre- or 
     * post-module generation.  null means write all report kinds.
     *
     * @return List of IGenerationReport which can be run 
     * during the requested pre/post module generation.
     */
    public List<IGenerationReport> getReportKinds(EGenerationPrePost genWhen) {
        // A fresh list is built on each call. With null, pre-generation reports come first, and
        // each group keeps registration order.
        List<IGenerationReport> reports = new ArrayList<IGenerationReport>();

        if (genWhen == null) {
            reports.addAll(this.preGenerationReportKinds.values());
            reports.addAll(this.postGenerationReportKinds.values());
        } else {
            switch (genWhen) {
                case PreGeneration:
                    reports.addAll(this.preGenerationReportKinds.values());
                    break;
                default:
                    reports.addAll(this.postGenerationReportKinds.values());
            }
        }
        return reports;
    }

    /**
     * Determine whether this module has a report of the given
     * name. 
     * @param reportName String the report.
     * @return boolean True if it does, false otherwise.
     */
    public boolean hasReport(String reportName) {
        // Null or blank names are rejected before any lookup.
        if (StringUtils.isBlank(reportName)) {
            return false;
        }
        return (this.preGenerationReportKinds.get(reportName) != null)
            || (this.postGenerationReportKinds.get(reportName) != null);
    }

    /**
     * Get a list of all valid report Names.
     * @return List List of Strings of the available report names.
     */
    public List<String> getReportNames() {
        List<String> result = new ArrayList<String>();
        for (IGenerationReport gr : getReportKinds(null)) {
            // These are the same values add used as map keys.
            result.add(gr.getReportName());
        }
        return result;
    }

    /**
     * The Tool Name is the name (such as Quartus II) of the tool invoking the
     * generation, and may affect the way the report is written.
     * @return Tool Name, or null if not set.
     */
    public String getToolName() {
        return this.toolName;
    }

    /**
     * The Tool Name is the name (such as Quartus II) of the tool invoking the
     * generation, and may affect the way the report is written.
     * @param toolName The Tool Name, such as Quartus II
     */
    public void setToolName(String toolName) {
        this.toolName = toolName;
        // The tool name is pushed to every registered report, whether or not it has an output
        // file. Reports added after this call do not receive it.
        for (IGenerationReport report : this.getReportKinds(null)) {
            report.setToolName(toolName);
        }
    }

    /**
     * Add a Generation Report to the manager.
     * @param report The IGenerationReport
     * @param genWhen Whether or not to generate this report 
     * pre-generation or post-generation.
     */
    public void add(IGenerationReport report, EGenerationPrePost genWhen) {
        // Switching on a null genWhen throws NullPointerException. Adding a report whose name is
        // already registered in the same phase replaces the earlier one.
        switch (genWhen) {
            case PostGeneration:
                this.postGenerationReportKinds.put(report.getReportName(), report);
                break;
            default:
                this.preGenerationReportKinds.put(report.getReportName(), report);
                break;
        }
    }
    /**
     * Give all of the reports to be written the data item that it
     * will need to write a report.  The data items are:
     * <UL>
     * <LI>reportGenerationComponent </LI>
     * <LI>calculatedReports </LI>
     * <LI>ensembleGraph </LI>
     * <LI>sourceFile </LI>
     * </UL>
     * @param initReportGenerationComponent The top level module to generate.
     * @param unFilteredReportFiles unfiltered the report 
     * kinds to file-name.
     * @param initEnsembleGraph The ensemble graph.
     * @param genSourceFile The source file.
     * @param initDeviceFamily The target device family.
     * @param initDevice The target device (part name).
     * @param initDebug Debug mode.
     */
    public void initializeReportData(
        IModule initReportGenerationComponent,
        Map<String, String> unFilteredReportFiles,
        EnsembleGraph initEnsembleGraph,
        String genSourceFile,
        String initDeviceFamily,
        String initDevice,
        boolean initDebug)
    {
        // This method must run before the write methods, because writeReports reads reportFiles
        // without a null check.
        this.module = initReportGenerationComponent;
        this.preTransformGraph = initEnsembleGraph;
        this.sourceFile = genSourceFile;
        this.deviceFamily = initDeviceFamily;
        // A new map is made on each call, and the same instance is handed to every report below.
        // Each report therefore sees the complete set once the loop finishes, not only the entries
        // added before it.
        this.reportFiles = new HashMap<String, String>();

        this.debug = initDebug;

        this.device = initDevice;

        for (Map.Entry<String, String> reportEntry
            : unFilteredReportFiles.entrySet()) {
            // Kinds are looked up in both phases. Unknown kinds are dropped and never get a file.
            IGenerationReport report = getReport(reportEntry.getKey());
            if (report == null) {
                continue; //ignore
            }

            // The report's data is set before somethingToReport is asked, so an elusive report can
            // decide from the component, graph and device.
            report.setComponent(this.module);
            report.setPreTransformEnsembleGraph(this.preTransformGraph);
            report.setAllReportFiles(this.reportFiles);
            report.setDeviceFamily(this.deviceFamily);
            report.setDevice(this.device);
            report.setDebug(this.debug);

            // An elusive report with nothing to report gets no file entry, so every write method
            // skips it.
            if (report instanceof IElusiveReport) {
                if (((IElusiveReport) report).somethingToReport()) {
                    reportFiles.put(reportEntry.getKey(), reportEntry.getValue());
                }
            } else {//All non-elusive default to writing
                reportFiles.put(reportEntry.getKey(), reportEntry.getValue());
            }

        }
    }
    
    /**
     * Gets the report files that can be written for the given output 
     * directory. May contain entries for reports that will not be written.
     * @return Map of report kinds to file names.
     */
    public Map<String, String> getExpectedReportFiles() {
        // This is null until initializeReportData has run.
        return this.reportFiles;
    }

    /**
     * Write all of the reports that can be written before module generation,
     * and have not yet been written.  In other words, if getReportNames() 
     * returns <b>talkback</b>, <b>hdl</b>, <b>bsf</b>; 
     * this method will write the talkback and bsf reports, but not hdl
     * (as it can be written only post-generation).
     * @param reportLogger IMessage Logger Logger used to write
     * messages about the report.
     */
    public void writePreGenerationReports(IMessageLogger reportLogger) {
        // Pre-generation reports receive null generation infos, messages and system tree. They
        // must work from the module and graph alone.
        writeReports(null, null, null, reportLogger, preGenerationReportKinds);
    }

    /**
     * Write all of the reports that can be written post module generation,
     * and have not yet been written.  In other words, if getReportNames() 
     * returns <b>talkback</b>, <b>hdl</b>, <b>bsf</b>;
     * this method will write only the hdl report, as it can be written 
     * only post-generation.
     * @param egis List of IGenerationinfo for a particular module.
     * @param generationMessages List IMessages from generation *not*
     * report loggable messages.
     * @param reportLogger IMessageLogger Logger used to write 
     * messages about the report.
     * @param systemTree The system tree.
     * @param <T> T extends ElementView.
     */
    public <T extends ElementView<?, ?>>
    void writePostGenerationReports(
        List<IGenerationInfo> egis,
        List<IMessage> generationMessages,
        IMessageLogger reportLogger,
        IUniqueTree<IModule, T> systemTree)
    {
        writeReports(
            egis,
            generationMessages,
            systemTree,
            reportLogger,
            postGenerationReportKinds);
    }


    /**
     * Iterate a Map of Deployment Reports to write reports.
     * @param egis The generated entity infos.
     * @param generationMessages The messages from the generation.
     * @param reportLogger the logger.
     * @param systemTree The system tree.
     * @param <T> T extends ElementView.
     * @param reportSet The set of reports to write.
     */
    private <T extends ElementView<?, ?>> void writeReports(
        List<IGenerationInfo> egis,
        List<IMessage> generationMessages,
        IUniqueTree<IModule,T> systemTree,
        IMessageLogger reportLogger,
        Map<String, IGenerationReport> reportSet)
    {

        for (Map.Entry<String, IGenerationReport> reportEntry
            : reportSet.entrySet()) {

            String reportKind = reportEntry.getKey();
            String reportFile = reportFiles.get(reportKind);
            // Kinds without a file entry are skipped before the stop flag is checked.
            if (reportFile == null) {
                continue; // not posted to write
            }
            // Stopping ends the whole loop, not just this report. Files already written stay as
            // they are.
            if (this.stopWriteReports) {
                break; // cleanup
            }

            IGenerationReport report = reportEntry.getValue();
            if (report == null) {
                continue; //ignore
            }

            // The librarian is only replaced when one is set. A librarian given to a report
            // earlier is kept when the manager has none.
            if (this.librarian != null) {
                report.setLibrarian(this.librarian);
            }        
            // The system tree is passed even when null, as in the pre-generation phase.
            report.setSystemTree(systemTree);
            writeOneReport(
                    report, egis, generationMessages, reportFile, reportLogger);
        }
    }

    /**
     * Write a report using a pre-allocated Generation Report.
     * This is most useful when testing particular components after generation
     * so that one can run the data gathering once, then stop/start the report
     * writing.
     * @param report IGenerationReport the report to write.
     * @param egis The generated entity infos.
     * @param generationMessages The messages from the generation.
     * @param fileName String the file name.
     * @param reportLogger the logger.
     */
    private void writeOneReport(
        IGenerationReport report,
        List<IGenerationInfo> egis,
        List<IMessage> generationMessages,
        String fileName,
        IMessageLogger reportLogger)
    {
        // The output directory is the directory part of the output file name.
        String fileDir = AltFile.getDirectory(fileName);
        report.setOutputFile(fileName);
        report.setOutputDirectory(fileDir);
        // The date is taken per report at write time, so reports from one run can carry different
        // timestamps.
        report.setDate(AltString.dateTime());
        report.setSourceFile(this.sourceFile);

        // Throwable is caught so that one failing report, even one throwing an Error, is logged
        // and the remaining reports are still written.
        try {//single report fail should not cascade
            String reportString = report.getReport(
                egis, generationMessages, reportLogger);
            // If the report wrote its own output, the returned string is discarded. Otherwise the
            // file's directory is ensured first and then the string is written.
            if (!report.isReportWritten()) {
                AltFile.ensureDirectory(fileName);
                AltFile.writeFileX(fileName, reportString);
            }                         
        } catch (Throwable t) {
            MessageUtils.errorF(
                reportLogger, this, EMessageID.GenerationRelated, 
                GenerationMsgs.COULD_NOT_WRITE_REPORT,
                new Object[]{
                    report.getReportName(), t.toString()});
            t.printStackTrace();
        }
    }

    /**
     * If a report needs to be written for post-generation, this code
     * supplies the ability to do so.
     *
     * @param report String name for the kind of report
     * @param egis List of IGenerationinfo for a particular module.
     * @param generationMessages List IMessages, not loggable
     * messages, but those that were collected during generation,
     * available to the report writing step.
     * @param reportLogger IMessageLogger Logger used to write
     * messages about the report.
     */
    public void writeOneReport(
        String report,
        List<IGenerationInfo> egis,
        List<IMessage> generationMessages,
        IMessageLogger reportLogger)
    {
        IGenerationReport genReport = getReport(report);
        // The null guard lets a call before initializeReportData return quietly instead of
        // throwing. This path ignores the stop flag and the report's phase, and it passes neither
        // the librarian nor the system tree.
        String fileName = this.reportFiles == null ? null : this.reportFiles.get(report);
        if (genReport == null || fileName == null) {
            return; // not a report, or not posted to write
        }
        writeOneReport(
            genReport, egis, generationMessages, fileName, reportLogger);
    }

    /**
     * Optionally the report writing can be stopped, for
     * example when the client decides to stop generation.
     * @param stopReports boolean True will stop any additional report writing.
     */
    public void setStopReports(boolean stopReports) {
        // writeReports checks this flag only between reports, so a report already running
        // completes.
        this.stopWriteReports = stopReports;
    }


    // CHECKSTYLE:ON

    /**
     * Run one report, and return its output.
     * @param g ISystemGenerator The generator.
     * @param reportKind The report kind.
     * @param logger IMessageLogger The logger.
     * @param outputDirectory The output directory, or null to get it from the
     * ISystemGenerator.
     * @return String - the report.
     * @deprecated Use the instance methods of this class.
     */
    @Deprecated
    public static String getReport(
        ISystemGenerator g,
        String reportKind,
        IMessageLogger logger,
        String outputDirectory)
    {
        // A fresh manager is created here. The report gets only the component, date and output
        // directory, with null messages and no output file, device, source file or tool name.
        DeploymentReportManager rm = DeploymentReportManager.create();
        IGenerationReport gr = rm.getReport(reportKind, null);
        if (gr == null) {
            return null;
        }
        gr.setComponent(g.getModule());
        gr.setDate(AltString.dateTime());
        if (outputDirectory == null) {
            outputDirectory = g.getOutputDirectory();
        }
        gr.setOutputDirectory(outputDirectory);
        // The string is returned but not written to a file here, and isReportWritten is not
        // checked.
        return gr.getReport(g.getResultGeneratedEntityInfos(), null, logger);
    }

    /**
     * Are the reports being written in a debug manner.
     * @return boolean True if so, False otherwise.
     */
    public boolean isDebug() {
        return this.debug;
    }
}
