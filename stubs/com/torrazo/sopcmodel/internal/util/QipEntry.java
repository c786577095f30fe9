/* Stand-in for the host CAD tool's qip file entry: only the members the generator calls. */
package com.torrazo.sopcmodel.internal.util;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QipEntry {

    public enum EQipEntryType {
        FILE,
        GLOBAL_ASSIGNMENT,
        INSTANCE_ASSIGNMENT,
        CUSTOM
    }

    public enum EQipFieldType {
        ASSIGNMENT_NAME,
        ASSIGNMENT_VALUE,
        LIBRARY,
        ENTITY,
        FILE_PATH,
        CUSTOM_TEXT
    }

    public enum EQipFileType {
        VERILOG_FILE,
        SYSTEMVERILOG_FILE,
        VHDL_FILE,
        SDC_FILE,
        QXP_FILE,
        SLD_FILE,
        SOPCINFO_FILE,
        SPD_FILE,
        MISC_FILE
    }

    private final EQipEntryType entryType;
    private final Map<EQipFieldType, String> fields = new EnumMap<EQipFieldType, String>(EQipFieldType.class);
    private EQipFileType fileType = EQipFileType.MISC_FILE;

    public QipEntry(EQipEntryType entryType) {
        this.entryType = entryType;
    }

    public void setQipField(EQipFieldType field, String value) {
        fields.put(field, value);
    }

    public void setAssignmentFields(String name, String value, String library, String entity) {
        fields.put(EQipFieldType.ASSIGNMENT_NAME, name);
        fields.put(EQipFieldType.ASSIGNMENT_VALUE, value);
        fields.put(EQipFieldType.LIBRARY, library);
        fields.put(EQipFieldType.ENTITY, entity);
    }

    public void setFileEntryFields(String path, String library, EQipFileType fileType) {
        fields.put(EQipFieldType.FILE_PATH, path);
        fields.put(EQipFieldType.LIBRARY, library);
        if (fileType != null) {
            this.fileType = fileType;
        }
    }

    public static String makeQipContents(List<QipEntry> entries, String outputDirectory, String pathVariable) {
        StringBuilder result = new StringBuilder();
        if (entries == null) {
            return "";
        }
        for (QipEntry entry : entries) {
            String line = entry.toQipString(outputDirectory, pathVariable);
            if (line != null) {
                result.append(line).append('\n');
            }
        }
        return result.toString();
    }

    private String toQipString(String outputDirectory, String pathVariable) {
        StringBuilder line = new StringBuilder();
        switch (entryType) {
            case CUSTOM:
                return fields.get(EQipFieldType.CUSTOM_TEXT);
            case FILE:
                line.append("set_global_assignment");
                appendOption(line, "-library", fields.get(EQipFieldType.LIBRARY));
                line.append(" -name ").append(fileType.name());
                line.append(' ').append(filePathValue(fields.get(EQipFieldType.FILE_PATH), outputDirectory, pathVariable));
                return line.toString();
            case INSTANCE_ASSIGNMENT:
                line.append("set_instance_assignment");
                break;
            default:
                line.append("set_global_assignment");
                break;
        }
        appendOption(line, "-entity", fields.get(EQipFieldType.ENTITY));
        appendOption(line, "-library", fields.get(EQipFieldType.LIBRARY));
        line.append(" -name ").append(fields.get(EQipFieldType.ASSIGNMENT_NAME));
        line.append(' ').append(quote(fields.get(EQipFieldType.ASSIGNMENT_VALUE)));
        return line.toString();
    }

    private static void appendOption(StringBuilder line, String option, String value) {
        if (value != null && !value.trim().isEmpty()) {
            line.append(' ').append(option).append(' ').append(quote(value));
        }
    }

    private static String filePathValue(String path, String outputDirectory, String pathVariable) {
        if (path == null) {
            return quote("");
        }
        String relative = path;
        if (outputDirectory != null && new File(path).isAbsolute()) {
            Path base = Paths.get(outputDirectory).toAbsolutePath().normalize();
            Path file = Paths.get(path).toAbsolutePath().normalize();
            if (file.startsWith(base)) {
                relative = base.relativize(file).toString();
            } else {
                return quote(path.replace('\\', '/'));
            }
        } else if (new File(path).isAbsolute()) {
            return quote(path.replace('\\', '/'));
        }
        relative = relative.replace('\\', '/');
        if (pathVariable == null) {
            return quote(relative);
        }
        return "[file join $::quartus(" + pathVariable + ") " + quote(relative) + "]";
    }

    private static String quote(String value) {
        StringBuilder result = new StringBuilder("\"");
        if (value != null) {
            for (char c : value.toCharArray()) {
                if (c == '"' || c == '\\' || c == '$' || c == '[' || c == ']') {
                    result.append('\\');
                }
                result.append(c);
            }
        }
        return result.append('"').toString();
    }
}
