/* Stand-in for the host CAD tool's command that generates a system: loads a design file, runs a system generator into an output directory and writes the deployment reports there. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.sopc.generator.DeploymentReportManager;
import com.torrazo.sopc.generator.FileSetUtils;
import com.torrazo.sopc.generator.GenerationFileSetInfo;
import com.torrazo.sopc.generator.Sellafield;
import com.torrazo.sopc.generator.TransformableSystemGenerator;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopc.generator.interfaces.ISystemGenerator;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Start {

    public static void main(String[] args) {
        int status = run(args, System.out);
        if (status != 0) {
            System.exit(status);
        }
    }

    public static int run(String[] args, PrintStream out) {
        boolean sellafield = false;
        EFileSetKind kind = EFileSetKind.QUARTUS_SYNTH;
        String transform = null;
        HDLLanguage topWrapper = null;
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--sellafield")) {
                sellafield = true;
            } else if (args[i].equals("--sim") && i + 1 < args.length && args[i + 1].matches("verilog|vhdl")) {
                kind = args[++i].equals("vhdl") ? EFileSetKind.SIM_VHDL : EFileSetKind.SIM_VERILOG;
            } else if (args[i].equals("--top-wrapper") && i + 1 < args.length && args[i + 1].matches("verilog|vhdl")) {
                topWrapper = HDLLanguage.valueOf(args[++i].toUpperCase());
            } else if (args[i].equals("--transform") && i + 1 < args.length) {
                transform = args[++i];
            } else if (!args[i].startsWith("--")) {
                paths.add(args[i]);
            } else {
                paths.clear();
                break;
            }
        }
        if (paths.size() != 2) {
            out.println("usage: Start [--sellafield] [--sim verilog|vhdl] [--transform NAME] [--top-wrapper verilog|vhdl] DESIGN.xml OUTPUT_DIRECTORY");
            return 2;
        }
        DesignLoader design;
        try {
            design = DesignLoader.load(new File(paths.get(0)));
        } catch (IOException | IllegalArgumentException e) {
            out.println("Error: " + e.getMessage());
            return 1;
        }
        IModule system = design.getSystem();
        File directory = new File(paths.get(1)).getAbsoluteFile();
        GenerationFileSetInfo fileSetInfo = new GenerationFileSetInfo(kind);

        ISystemGenerator generator;
        if (sellafield) {
            generator = Sellafield.create();
        } else {
            TransformableSystemGenerator tsg = new TransformableSystemGenerator();
            tsg.setLibrarian(design.getLibrarian());
            tsg.setSystemTransformName(transform);
            generator = tsg;
        }
        generator.setModule(system);
        generator.setOutputModuleName(system.getName());
        generator.setOutputDirectory(directory.getPath());
        generator.setGenerationFileSetInfo(fileSetInfo);
        generator.setForceTopWrapper(topWrapper);
        generator.setFileSet(FileSetUtils.getFileSetWithGenFileSetInfoSupport(system, fileSetInfo));
        DeploymentReportManager reports = DeploymentReportManager.create();
        reports.setLibrarian(design.getLibrarian());
        HostCaches.register(reports);
        Map<String, String> reportFiles = new LinkedHashMap<String, String>();
        for (IGenerationReport report : reports.getReportKinds(null)) {
            reportFiles.put(report.getReportName(), new File(directory, system.getName() + report.getReportFileSuffix()).getPath());
        }
        reports.initializeReportData(system, reportFiles, EnsembleGraph.createFromModule(system), paths.get(0),
                design.getDeviceFamily(), design.getDevice(), false);

        HostCaches.printChangesSince(directory, system.getName(), sellafield ? null
                : HostCaches.postTransformTree(system, design.getLibrarian(), transform, system.getName(), fileSetInfo), out);
        if (sellafield) {
            HostCaches.printRecoveredEntities(directory, system.getName(), out);
        }
        MessageLogger reportLogger = printingLogger(out);
        reports.writePreGenerationReports(reportLogger);
        HostCmsis.writeMergedSvds(system, system.getName(), directory, reportLogger, reports.getExpectedReportFiles());
        MessageLogger logger = printingLogger(out);
        generator.generate(logger);
        if (logger.getErrorCount() > 0) {
            return 1;
        }
        reports.writePostGenerationReports(generator.getResultGeneratedEntityInfos(), logger.getMessages(), reportLogger,
                generator.<InstanceData>getPostTransformTree());
        return 0;
    }

    private static MessageLogger printingLogger(PrintStream out) {
        MessageLogger logger = MessageLogger.create();
        logger.setTeeLogger((IMessage message) -> out.println(message.getLevel() + ": " + message.getProblemDescription()));
        return logger;
    }
}
