/* Stand-in for the host CAD tool's system report (the sopcinfo content): only the members the generator calls. */
package com.torrazo.sopcreport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnsembleReport {

    private final ModuleEntry system;
    private final List<ModuleEntry> modules = new ArrayList<ModuleEntry>();
    private final List<ConnectionEntry> connections = new ArrayList<ConnectionEntry>();

    EnsembleReport(ModuleEntry system) {
        this.system = system;
    }

    public ModuleEntry getSystem() {
        return system;
    }

    public List<ModuleEntry> getModules() {
        return modules;
    }

    public List<ConnectionEntry> getConnections() {
        return connections;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<EnsembleReport name=\"").append(escape(system.getName()))
                .append("\" kind=\"").append(escape(system.getKind()))
                .append("\" version=\"").append(escape(system.getVersion())).append("\">\n");
        appendParameters(sb, system, "  ");
        appendInterfaces(sb, system, "  ");
        for (ModuleEntry module : modules) {
            sb.append("  <module name=\"").append(escape(module.getName()))
                    .append("\" kind=\"").append(escape(module.getKind()))
                    .append("\" version=\"").append(escape(module.getVersion())).append("\">\n");
            appendParameters(sb, module, "    ");
            appendInterfaces(sb, module, "    ");
            sb.append("  </module>\n");
        }
        for (ConnectionEntry connection : connections) {
            sb.append("  <connection kind=\"").append(escape(connection.getKind()))
                    .append("\" start=\"").append(escape(connection.getStart()))
                    .append("\" end=\"").append(escape(connection.getEnd())).append("\"/>\n");
        }
        sb.append("</EnsembleReport>\n");
        return sb.toString();
    }

    private static void appendParameters(StringBuilder sb, ModuleEntry module, String indent) {
        for (Map.Entry<String, String> e : module.getParameters().entrySet()) {
            sb.append(indent).append("<parameter name=\"").append(escape(e.getKey())).append("\">\n");
            sb.append(indent).append("  <value>").append(escape(e.getValue())).append("</value>\n");
            sb.append(indent).append("</parameter>\n");
        }
    }

    private static void appendInterfaces(StringBuilder sb, ModuleEntry module, String indent) {
        for (InterfaceEntry in : module.getInterfaces()) {
            sb.append(indent).append("<interface name=\"").append(escape(in.getName()))
                    .append("\" kind=\"").append(escape(in.getKind()))
                    .append("\" start=\"").append(in.isStart()).append("\">\n");
            for (PortEntry port : in.getPorts()) {
                sb.append(indent).append("  <port name=\"").append(escape(port.getName()))
                        .append("\" direction=\"").append(escape(port.getDirection()))
                        .append("\" width=\"").append(port.getWidth())
                        .append("\" role=\"").append(escape(port.getRole())).append("\"/>\n");
            }
            sb.append(indent).append("</interface>\n");
        }
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static class ModuleEntry {
        private final String name;
        private final String kind;
        private final String version;
        private final Map<String, String> parameters = new LinkedHashMap<String, String>();
        private final List<InterfaceEntry> interfaces = new ArrayList<InterfaceEntry>();

        ModuleEntry(String name, String kind, String version) {
            this.name = name;
            this.kind = kind;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getKind() {
            return kind;
        }

        public String getVersion() {
            return version;
        }

        public Map<String, String> getParameters() {
            return parameters;
        }

        public List<InterfaceEntry> getInterfaces() {
            return interfaces;
        }
    }

    public static class InterfaceEntry {
        private final String name;
        private final String kind;
        private final boolean start;
        private final List<PortEntry> ports = new ArrayList<PortEntry>();

        InterfaceEntry(String name, String kind, boolean start) {
            this.name = name;
            this.kind = kind;
            this.start = start;
        }

        public String getName() {
            return name;
        }

        public String getKind() {
            return kind;
        }

        public boolean isStart() {
            return start;
        }

        public List<PortEntry> getPorts() {
            return ports;
        }
    }

    public static class PortEntry {
        private final String name;
        private final String direction;
        private final int width;
        private final String role;

        PortEntry(String name, String direction, int width, String role) {
            this.name = name;
            this.direction = direction;
            this.width = width;
            this.role = role;
        }

        public String getName() {
            return name;
        }

        public String getDirection() {
            return direction;
        }

        public int getWidth() {
            return width;
        }

        public String getRole() {
            return role;
        }
    }

    public static class ConnectionEntry {
        private final String kind;
        private final String start;
        private final String end;

        ConnectionEntry(String kind, String start, String end) {
            this.kind = kind;
            this.start = start;
            this.end = end;
        }

        public String getKind() {
            return kind;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}
