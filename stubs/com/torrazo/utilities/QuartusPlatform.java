/* Stand-in for the host CAD tool's Quartus platform settings: only the members the generator calls. */
package com.torrazo.utilities;

import java.io.File;

public class QuartusPlatform {

    private static final String ROOTDIR_PROPERTY = "quartus.rootdir";
    private static final String ROOTDIR_VARIABLE = "QUARTUS_ROOTDIR";

    public static String getQuartusRootDir() {
        String rootDir = System.getProperty(ROOTDIR_PROPERTY);
        if (rootDir == null || rootDir.trim().isEmpty()) {
            rootDir = System.getenv(ROOTDIR_VARIABLE);
        }
        if (rootDir == null || rootDir.trim().isEmpty()) {
            return null;
        }
        return rootDir.trim();
    }

    public static String getQuartusToolDir() {
        return getQuartusToolDir(getQuartusRootDir());
    }

    public static String getQuartusToolDir(String quartusRootDir) {
        if (quartusRootDir == null) {
            return null;
        }
        File bin64 = new File(quartusRootDir, "bin64");
        if (bin64.isDirectory()) {
            return bin64.getPath();
        }
        return new File(quartusRootDir, "bin").getPath();
    }
}
