/* Stand-in for the host CAD tool's helpers to run Quartus commands: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.QuartusPlatform;

public class RunQuartusCommandHelperUtils {

    public static File createTclWorkDir(File parentDir, String name, IMessageLogger logger) {
        File workDir = new File(parentDir, name);
        if (workDir.exists()) {
            delete(workDir);
        }
        if (!workDir.mkdirs()) {
            MessageUtils.errorF(logger, workDir, EMessageID.GenerationRelated,
                    "Could not create the working directory %s", workDir.getPath());
            return null;
        }
        return workDir;
    }

    public static String getCanonicalQuartusRootdir(IMessageLogger logger) {
        String rootDir = QuartusPlatform.getQuartusRootDir();
        if (rootDir == null) {
            MessageUtils.errorF(logger, null, EMessageID.GenerationRelated,
                    "The Quartus installation directory is not set (system property quartus.rootdir or QUARTUS_ROOTDIR)");
            return null;
        }
        try {
            return new File(rootDir).getCanonicalPath();
        } catch (IOException e) {
            MessageUtils.errorF(logger, null, EMessageID.GenerationRelated,
                    "Cannot resolve the Quartus installation directory %s: %s", rootDir, e.getMessage());
            return null;
        }
    }

    public static int runQuartusTcl(List<String> command, File workingDir, IMessageLogger logger, boolean debug) {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(workingDir);
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            try (BufferedReader output = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = output.readLine()) != null) {
                    if (debug) {
                        MessageUtils.infoF(logger, null, EMessageID.GenerationRelated, "%s", line);
                    } else {
                        MessageUtils.debugF(logger, null, EMessageID.GenerationRelated, "%s", line);
                    }
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            MessageUtils.errorF(logger, null, EMessageID.GenerationRelated,
                    "Could not run %s: %s", String.join(" ", command), e.getMessage());
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
