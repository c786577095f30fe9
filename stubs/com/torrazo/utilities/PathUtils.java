/* Stand-in for the host CAD tool's path helpers: only the members the generator calls. */
package com.torrazo.utilities;

import java.io.File;
import java.nio.file.Path;

public class PathUtils {

    public static String convertToRelativePath(String path, String baseDirectory, boolean forwardSlashes) {
        if (path == null || baseDirectory == null) {
            return path;
        }
        String result = convertToRelativePath(new File(path), new File(baseDirectory));
        if (forwardSlashes) {
            result = result.replace('\\', '/');
        }
        return result;
    }

    public static String convertToRelativePath(File file, File baseDirectory) {
        if (baseDirectory == null) {
            return file.getPath();
        }
        Path base = baseDirectory.toPath().toAbsolutePath().normalize();
        Path path = file.toPath().toAbsolutePath().normalize();
        if (base.getRoot() == null || !base.getRoot().equals(path.getRoot())) {
            return path.toString();
        }
        return base.relativize(path).toString();
    }
}
