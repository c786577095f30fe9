/* Stand-in for the host CAD tool's file helpers: only the members the generator calls. */
package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AltFile {

    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(lastSlash(path) + 1);
    }

    public static String getParent(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(0, lastSlash(path) + 1);
    }

    public static String getDirectory(String path) {
        return getParent(path);
    }

    public static String ensureTrailingSlash(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        if (path.endsWith("/") || path.endsWith("\\")) {
            return path;
        }
        return path + "/";
    }

    public static String ensureDirectorySlash(String path) {
        return ensureTrailingSlash(path);
    }

    public static String getAbsolutePath(String path) {
        if (path == null) {
            return null;
        }
        String result = new File(path).getAbsolutePath();
        if (path.endsWith("/") || path.endsWith("\\")) {
            result = ensureTrailingSlash(result);
        }
        return result;
    }

    public static String getAbsolutePath(File file) {
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String append(String directory, String path) {
        if (directory == null || directory.isEmpty() || path == null) {
            return path;
        }
        if (new File(path).isAbsolute()) {
            return path;
        }
        return ensureTrailingSlash(directory) + path;
    }

    public static String getRelativePath(String baseDirectory, String path) {
        if (baseDirectory == null || path == null) {
            return path;
        }
        String base = ensureTrailingSlash(baseDirectory);
        if (path.startsWith(base)) {
            return path.substring(base.length());
        }
        return PathUtils.convertToRelativePath(path, baseDirectory, true);
    }

    public static boolean ensureDirectory(String path) {
        if (path == null) {
            return false;
        }
        String directory = getDirectory(path);
        if (directory.isEmpty()) {
            return true;
        }
        File dir = new File(directory);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static long getFileLength(String path) {
        if (path == null) {
            return 0;
        }
        return new File(path).length();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return new File(path).delete();
    }

    public static String readFile(String path) {
        byte[] bytes = readFileBytes(path);
        if (bytes == null) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readFileBytes(String path) {
        if (path == null) {
            return null;
        }
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readResource(Class<?> owner, String resourceName) {
        try (InputStream in = owner.getResourceAsStream(resourceName)) {
            if (in == null) {
                return null;
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String path, String contents) {
        if (contents == null) {
            return false;
        }
        return writeFile(path, contents.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean writeFile(String path, byte[] contents) {
        try {
            writeFileBytes(path, contents);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void writeFileX(String path, String contents) throws IOException {
        if (contents == null) {
            return;
        }
        writeFileBytes(path, contents.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeFileBytes(String path, byte[] contents) throws IOException {
        if (path == null || contents == null) {
            throw new IOException("Cannot write file " + path);
        }
        ensureDirectory(path);
        Files.write(Paths.get(path), contents);
    }

    private static int lastSlash(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
