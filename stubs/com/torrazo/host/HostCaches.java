/* Stand-in for the host CAD tool's cache handling: registers the file and generation caches and tells what changed since an earlier run. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.qsys.filecache.FileTreeDiff;
import com.torrazo.sopc.generator.DeploymentReportManager;
import com.torrazo.sopc.generator.EntityGenerationInfo;
import com.torrazo.sopc.generator.GeneratorSystemView;
import com.torrazo.sopc.generator.SellafieldCache;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopc.generator.reports.DeploymentReportFileCache;
import com.torrazo.sopc.generator.reports.DeploymentReportGenerationCache;
import com.torrazo.sopc.generator.reports.DeploymentReportXml;
import com.torrazo.sopc.generator.systemview.ChangedModule;
import com.torrazo.sopc.generator.systemview.DiffMapTool;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.systemview.SystemChange;
import com.torrazo.sopc.generator.systemview.SystemTreeSaveLoad;
import com.torrazo.sopc.generator.tree.ITreeNode;
import com.torrazo.sopc.generator.tree.IUniqueTree;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class HostCaches {

    /** Registers the generation cache, then the file cache (which hashes the reports written before it). */
    public static void register(DeploymentReportManager manager) {
        manager.add(new DeploymentReportGenerationCache(), DeploymentReportManager.EGenerationPrePost.PostGeneration);
        manager.add(new DeploymentReportFileCache(), DeploymentReportManager.EGenerationPrePost.PostGeneration);
    }

    /** The post-transform system tree a TransformableSystemGenerator will generate, named as it will name it. */
    public static IUniqueTree<IModule, InstanceData> postTransformTree(IModule system, ILibrarian librarian,
            String transformName, String outputName, IModuleGenerateFileSets3.IGenerationFileSetInfo fileSetInfo) {
        return new GeneratorSystemView(system, MessageLogger.create(), librarian, transformName, outputName, fileSetInfo)
                .wrangler().tree();
    }

    /**
     * Before generating again: prints the files changed since the earlier run and, given the new
     * post-transform tree, the modules, parameters and connections changed since.
     */
    public static void printChangesSince(File directory, String outputName, IUniqueTree<IModule, InstanceData> newTree,
            PrintStream out) {
        try {
            printFileChanges(reportFile(directory, outputName, new DeploymentReportFileCache()), out);
            printSystemChanges(reportFile(directory, outputName, new DeploymentReportGenerationCache()), newTree, out);
        } catch (IOException e) {
            out.println("Error: " + e.getMessage());
        }
    }

    private static void printFileChanges(File fileCache, PrintStream out) throws IOException {
        if (fileCache.exists()) {
            File directory = fileCache.getParentFile().getCanonicalFile();
            FileTreeDiff diff = new FileTreeDiff(fileCache, directory);
            out.println("Files changed since the earlier generation:");
            printFiles(out, "new", diff.newItems(), directory);
            printFiles(out, "changed", diff.changedItems(), directory);
            printFiles(out, "deleted", diff.deletedItems(), directory);
        }
    }

    private static void printSystemChanges(File generationCache, IUniqueTree<IModule, InstanceData> newTree,
            PrintStream out) throws IOException {
        if (newTree == null) {
            return;
        }
        ITreeNode<String, InstanceData> oldRoot = SystemTreeSaveLoad.load(null, generationCache);
        if (oldRoot != null && oldRoot.getData() != null) {
            ITreeNode<String, InstanceData> newRoot = newTree.getRoot().mapKeys(IElement::getName);
            out.println("Modules, parameters and connections changed since the earlier generation:");
            printChanges(toDom(systemChange(oldRoot, newRoot)).getDocumentElement(), "  ", out);
        }
    }

    /** Diffs two system trees: the root's own change, with the changes of the modules below it keyed by instance path. */
    private static SystemChange systemChange(ITreeNode<String, InstanceData> oldRoot,
            ITreeNode<String, InstanceData> newRoot) {
        SystemChange change = new SystemChange(oldRoot.getData(), newRoot.getData());
        DiffMapTool<ITreeNode<String, InstanceData>, InstanceData, ChangedModule> modules = new DiffMapTool<>(oldRoot,
                newRoot, HostCaches::submodules, InstanceData::getPath, ChangedModule::toString);
        change.addModules(modules.gatherResults().values());
        return change;
    }

    private static List<InstanceData> submodules(ITreeNode<String, InstanceData> root) {
        List<InstanceData> result = new ArrayList<InstanceData>();
        for (ITreeNode<String, InstanceData> node : root.getBreadthFirstTraversal()) {
            if (node != root) {
                result.add(node.getData());
            }
        }
        return result;
    }

    private static Document toDom(SystemChange change) throws IOException {
        DOMResult result = new DOMResult();
        try {
            JAXBContext.newInstance(SystemChange.class).createMarshaller().marshal(change, result);
        } catch (JAXBException e) {
            throw new IOException(e);
        }
        return (Document) result.getNode();
    }

    /** Prints the changed modules, parameters and connections below a change, as SystemChange marshals them. */
    private static void printChanges(Element change, String indent, PrintStream out) {
        for (Node n = change.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || ((Element) n).getAttribute("changeType").isEmpty()) {
                continue;
            }
            Element c = (Element) n;
            String what;
            if (c.getTagName().equals("module")) {
                what = c.getAttribute("path");
            } else if (c.getTagName().equals("connection")) {
                what = c.getAttribute("start") + " -> " + c.getAttribute("end");
            } else {
                what = c.getAttribute("name") + " " + text(c, "oldValue") + " -> " + text(c, "newValue");
            }
            out.println(indent + c.getTagName() + " " + what + " " + c.getAttribute("changeType"));
            printChanges(c, indent + "  ", out);
        }
    }

    private static String text(Element e, String tag) {
        Node n = e.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent();
    }

    /** With Sellafield, before generating again: prints the entities recovered from the earlier run's xml report, with their files. */
    public static void printRecoveredEntities(File directory, String outputName, PrintStream out) {
        File xmlReport = reportFile(directory, outputName, new DeploymentReportXml());
        List<EntityGenerationInfo> egis = SellafieldCache.recoverCache(xmlReport.getPath());
        if (egis == null) {
            return;
        }
        out.println("Entities of the earlier generation:");
        for (EntityGenerationInfo egi : egis) {
            out.println("  " + egi.getName());
            for (IModuleGenerateFileSets2.IEntityFileInfo efi : egi.getGeneratedFiles(true, false)) {
                out.println("    " + efi.getPath());
            }
            for (IModuleGenerateFileSets2.IEntityFileInfo efi : egi.getSourceFiles(true, false)) {
                out.println("    " + efi.getPath());
            }
        }
    }

    /** The file a report writes in the output directory: the output name with the report's suffix. */
    private static File reportFile(File directory, String outputName, IGenerationReport report) {
        return new File(directory, outputName + report.getReportFileSuffix());
    }

    private static void printFiles(PrintStream out, String what, Set<File> files, File directory) {
        for (File f : new TreeSet<File>(files)) {
            out.println("  " + what + ": " + directory.toPath().relativize(f.toPath()));
        }
    }
}
