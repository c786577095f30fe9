/* Stand-in for the host CAD tool's CMSIS handling: the SVD file an interface of a design carries, and the merged SVDs of the masters. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.cmsis.CmsisSvdReport;
import com.torrazo.sopcmodel.ensemble.EnsembleWalker;
import com.torrazo.sopcmodel.extensions.ICmsisInfo;

import org.w3c.dom.Element;

import java.io.File;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostCmsis implements ICmsisInfo {

    private final File svdFile;
    private final Map<String, String> vars;

    public HostCmsis(File svdFile, Map<String, String> vars) {
        this.svdFile = svdFile;
        this.vars = vars;
    }

    /**
     * The CMSIS info of an interface element of a design file: its attribute svd (a path, relative to
     * the design file's directory) and its cmsis_var children (name, value); null without svd.
     */
    public static HostCmsis read(Element definition, File directory) {
        String svd = definition.getAttribute("svd");
        if (svd.isEmpty()) {
            return null;
        }
        File file = new File(svd);
        if (!file.isAbsolute()) {
            file = new File(directory, svd);
        }
        Map<String, String> vars = new LinkedHashMap<String, String>();
        for (Element var : DesignLoader.children(definition, "cmsis_var")) {
            vars.put(var.getAttribute("name"), var.getAttribute("value"));
        }
        return new HostCmsis(file, vars);
    }

    /**
     * Writes one merged SVD per master of the system that has an SVD file, and hands the written
     * files on to the other reports under the name "svd" (colon-separated, as the qip report reads them).
     */
    public static List<String> writeMergedSvds(IModule system, String topName, File outputDir, IMessageLogger logger,
            Map<String, String> reportFiles) {
        List<String> files = new CmsisSvdReport(outputDir, logger).writeMergedSvds(new EnsembleWalker(system), topName);
        if (!files.isEmpty()) {
            reportFiles.put(CmsisSvdReport.getReportName(), String.join(":", files));
        }
        return files;
    }

    @Override
    public File getCmsisSrcFile() {
        return svdFile;
    }

    @Override
    public Map<String, String> getCmsisVars() {
        return vars;
    }

    @Override
    public BigInteger getSvdAddressOffset() {
        return BigInteger.ZERO;
    }

    @Override
    public String getSvdAddressGroup() {
        return "";
    }
}
