package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.librarianinterfaces.IModifiableLibrarian;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopc.generator.systemview.ElementView;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.tree.IUniqueTree;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph;
import com.torrazo.utilities.StringResource;

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The base class for Deployment reports, wrapping most of the
 * IGenerationReport interface.
 */
public class DeploymentReportBase implements IGenerationReport {

    /**
     * The name of the properties file containing descriptions of the reports.
     */
    public static final String DESCRIPTIONS_PROPERTIES_FILE_NAME
        = "DeploymentReportDescriptions";

    /**
     * The module.
     */
    private IModule component;
    /**
     * The source file name.
     */
    private String sourceFile;
    /**
     * The date.
     */
    private String date;
    /**
     * The output directory.
     */
    private String outputDirectory;
    /**
     * The output file.
     */
    private String outputFile;
    /**
     * The target device family.
     */
    private String deviceFamily;
    /**
     * The target device.
     */
    private String device;
    /**
     * Collection of all report files.
     */
    private Map<String, String> allReportFiles;
    /**
     * The tool name.
     */
    private String toolName;
    /**
     * From the property files containing details about reports (name,
     * description, suffix), properties belonging to a particular report
     * implementation are those of its qualified class name relative
     * to that path.
     * @return String name.
     */
    @Override
    public final String getReportName() {
        // The name is also the key the manager registers this report under. Two report classes
        // whose bundle entries give the same name therefore replace one another at registration.
        return fetchProperty("Name");
    }
    /**
     * Provide a report description, relative to the specific report.
     * @return String the description.
     */
    @Override
    public final String getReportDescription() {
        return fetchProperty("Description");
    }
    /**
     * The report suffix.
     * @return String the suffix.
     */
    @Override
    public final String getReportFileSuffix() {
        return fetchProperty("FileSuffix");
    }
    /**
     * get a property.
     * @param propertyName Name of property.
     * @return String value of property.
     */
    private String fetchProperty(String propertyName) {
        // For DeploymentReportBsf the bundle is
        // "com.torrazo.sopc.generator.DeploymentReportDescriptions" and the key is
        // "DeploymentReportBsf.Name". A subclass in another package reads a bundle of that name
        // from its own package, not from this one.
        String myName = getClass().getSimpleName();
        String path = getClass().getName();
        // For a class with no package, lastDot is -1, so the prefix is empty and the bundle name
        // is used alone.
        int lastDot = path.lastIndexOf('.');
        //Keep the package prefix, including the trailing dot
        path = path.substring(0, lastDot + 1);
        //the descriptions bundle lives in the same package
        path += DESCRIPTIONS_PROPERTIES_FILE_NAME;
        //properties are keyed by the class' simple name
        String fullPropertyName = myName + "." + propertyName;
        return StringResource.getResourceBundleValue(
            path, fullPropertyName, null);
    }

    /**
     * Get the component.
     * @return IModule the component.
     */
    public final IModule getComponent() {
        return component;
    }

    /**
     * Set the component.
     * @param component Module the component.
     */
    @Override
    public void setComponent(IModule component) {
        this.component = component;
    }
    /**
     * Get the source file.
     * @return String the source file.
     */
    public final String getSourceFile() {
        return sourceFile;
    }
    /**
     * Set the source file.
     * @param sourceFile String the source file name.
     */
    @Override
    public final void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }
    /**
     * Get the date.
     * @return String the date.
     */
    public final String getDate() {
        return date;
    }
    /**
     * Set the date.
     * @param date String the date.
     */
    @Override
    public final void setDate(String date) {
        this.date = date;
    }
    /**
     * Get the output directory.
     * @return String the directory.
     */
    public final String getOutputDirectory() {
        return outputDirectory;
    }
    /**
     * Set the output directory.
     * @param outputDirectory String the directory.
     */
    @Override
    public final void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }
    /**
     * Get the output file.
     * @return String the file.
     */
    public final String getOutputFile() {
        return outputFile;
    }
    /**
     * Set the output file.
     * @param outputFile String the file.
     */
    @Override
    public final void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }
    /**
     * Was the report last written or not.
     * @return boolean True if it was, false otherwise.
     */
    @Override
    public final boolean isReportWritten() {
        // Subclasses that write their own output set this to true. The manager then does not also
        // write the returned string over the file. Nothing in this class sets it back to false.
        return reportWritten;
    }
    /**
     * Set whether or not the report was last written.
     * @param reportWritten boolean True if it was, false otherwise.
     */
    @Override
    public final void setReportWritten(boolean reportWritten) {
        this.reportWritten = reportWritten;
    }
    /**
     * Get all the report files.
     * @return Map Map of all of the report files.
     */
    public final Map<String, String> getAllReportFiles() {
        return allReportFiles;
    }
    /**
     * Set all of the report files.
     * @param allReportFiles Map The report files.
     */
    @Override
    public final void setAllReportFiles(Map<String, String> allReportFiles) {
        this.allReportFiles = allReportFiles;
    }
    /**
     * Get the tool name.
     * @return String the tool name.
     */
    public final String getToolName() {
        return toolName;
    }
    /**
     * Set the tool name.
     * @param toolName String the tool name.
     */
    @Override
    public final void setToolName(String toolName) {
        this.toolName = toolName;
    }
    /**
     * Get the report.
     * @param egis The generated entity info.
     * @param messages The generation messages.
     * @param reportLogger The message logger.
     * @return String the report.
     */
    @Override
    public String getReport(
        List<IGenerationInfo> egis,
        List<IMessage> messages,
        IMessageLogger reportLogger)
    {
        // This default returns null and leaves the report marked unwritten. Concrete reports
        // override it.
        return null;
    }
    /**
     * Set the pre transform ensemble graph.
     * @param eg The ensemble graph.
     */
    @Override
    public void setPreTransformEnsembleGraph(EnsembleGraph eg) {
        this.preTransformEnsembleGraph = eg;
    }
    /**
     * Get the device family.
     * @return String the device family.
     */
    protected String getDeviceFamily() {
        return this.deviceFamily;
    }
    /**
     * Set the device family.
     * @param deviceFamily The device family.
     */
    @Override
    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }
    /**
     * Get the device.
     * @return String the device.
     */
    protected String getDevice() {
        return this.device;
    }
    /**
     * Set the device.
     * @param device The device.
     */
    @Override
    public void setDevice(String device) {
        this.device = device;
    }
    /**
     * Is this report being generated in a debug manner.
     * @return boolean True if it is, False otherwise.
     */
    public boolean isDebug() {
        return this.debug;
    }
    /**
     * Set whether or not the report is being generated in a
     * debug manner.
     * @param debug boolean True if so, False otherwise.
     */
    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    /**
     * Get the librarian.
     * @return IModifiableLibrarian The librarian, or null.
     */
    public IModifiableLibrarian getLibrarian() {
        return this.librarian;
    }
    /**
     * Set the librarian.
     * @param librarian IModifiableLibrarian The librarian.
     */
    @Override
    public void setLibrarian(IModifiableLibrarian librarian) {
        this.librarian = librarian;
    }
    /**
     * Get the system tree.
     * @return IUniqueTree The system tree.
     */
    protected IUniqueTree<IModule, InstanceData> getSystemTree() {
        return this.systemTree;
    }
    /**
     * SetThe system tree.
     * @param systemTree The system tree.
     * @param <T> T extends ElementView.
     */
    @Override @SuppressWarnings("unchecked")
    public <T extends ElementView<?, ?>> void setSystemTree(
        IUniqueTree<IModule, T> systemTree)
    {
        // Type erasure makes this cast unchecked. Nothing verifies the element type here, so a
        // mismatch only shows up where an element is read as InstanceData.
        this.systemTree
            = (IUniqueTree<IModule, InstanceData>) systemTree;
    }

    /**
     * Is the report being done in a debug manner.
     */
    private boolean debug = false;
    /**
     * The librarian.
     */
    private IModifiableLibrarian librarian = null;
    /**
     * The ensemble graph.
     */
    protected EnsembleGraph preTransformEnsembleGraph;
    /**
     * Was the report written.
     */
    private boolean reportWritten = false;

    /**
     * The system tree.
     */
    private IUniqueTree<IModule, InstanceData> systemTree;

    /**
     * Gather all modules in the component hierarchy.
     *
     * @param topModule The module, and all children recursively.
     * @return List list of children.
     */
    public static List<Pair<String, IModule>> gatherAllModulesInHierarchy(
            IModule topModule) {
        // Despite its name, this deque is used as a stack. add appends at the end and entries are
        // popped from the end, which gives a depth-first walk.
        Deque<Pair<String, IModule>> traversalQueue
                = new LinkedList<Pair<String, IModule>>();
        List<Pair<String, IModule>> resultsList
                = new LinkedList<Pair<String, IModule>>();
        // add the top-level module
        ImmutablePair<String, IModule> firstEntry
                = new ImmutablePair<String, IModule>(
                topModule.getName(), topModule);
        // The root's path is its own name. A null topModule throws at getName.
        traversalQueue.addLast(firstEntry);
        // add children
        while (!traversalQueue.isEmpty()) {
            // Pop the entry pushed most recently.
            Pair<String, IModule> modulePathPair = traversalQueue.getLast();
            traversalQueue.removeLast();
            // add it to the results list
            resultsList.add(modulePathPair);
            // get the children and add them to the traversal queue
            String moduleName = modulePathPair.getKey();
            IModule module = modulePathPair.getValue();
            // Modules without the system extension are leaves. They are already in the result but
            // are not expanded.
            IModuleSystem2 moduleSystem = module.getExtension(
                    IModuleSystem2.class);
            // If there's no system object, there can be no more children.
            if (moduleSystem == null) {
                continue;
            }
            Collection<IModule> childModules = moduleSystem.getModules();
            // If there are no more children, go back to the top of the loop,
            // because the traversal queue might not be empty yet.
            if (childModules.isEmpty()) {
                continue;
            }
            // process child modules
            for (IModule child : childModules) {
                // Paths are dot-joined starting from the top module's name. For example, "top"
                // with child "cpu" gives "top.cpu".
                String hierachicalName = moduleName + '.'
                    + child.getName();
                traversalQueue.add(
                    new ImmutablePair<String, IModule>(
                        hierachicalName, child
                    )
                );
            }
        }
        // The result is pre-order, with each parent before its children. Siblings come out in
        // reverse of getModules order because the last child pushed is popped first. For top with
        // children a then b, the list is top, top.b, then b's subtree, then top.a. A module
        // reachable along two paths appears once per path.
        return resultsList;
    }
}
