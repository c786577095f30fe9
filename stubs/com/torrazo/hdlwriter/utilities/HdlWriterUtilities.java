/* Stand-in for the host CAD tool's HDL writer utilities: only the members the generator calls, and the HDL formatting the writer stand-ins share. */
package com.torrazo.hdlwriter.utilities;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HdlWriterUtilities {

    private HdlWriterUtilities() {
    }

    public static String getComponentDeclaration(String name, IModule module, HDLLanguage language) {
        List<IPort> ports = getPorts(module);
        Map<String, String> parameters = getHdlParameters(module);
        StringBuilder sb = new StringBuilder();
        if (language == HDLLanguage.VHDL) {
            sb.append("\tcomponent ").append(name).append(" is\n");
            sb.append(vhdlGenericClause(parameters, "\t\t"));
            sb.append(vhdlPortClause(ports, "\t\t"));
            sb.append("\tend component ").append(name).append(";\n");
        } else {
            sb.append(verilogHeader(name, parameters, ports));
            sb.append("endmodule\n");
        }
        return sb.toString();
    }

    public static List<IPort> getPorts(IModule module) {
        List<IPort> ports = new ArrayList<IPort>();
        Set<String> names = new HashSet<String>();
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            for (IPort port : cp.getPorts()) {
                if (names.add(port.getName())) {
                    ports.add(port);
                }
            }
        }
        return ports;
    }

    public static Map<String, String> getHdlParameters(IModule module) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (IParameterDescriptor pd : module.getParameterDescriptors()) {
            IParameterHDLPresence hdl = pd.getExtension(IParameterHDLPresence.class);
            if (hdl != null && hdl.isExistsOnChildHdl()) {
                result.put(pd.getName(), module.getValueString(pd.getName()));
            }
        }
        return result;
    }

    public static boolean isVector(IPort port) {
        if (port.getVhdlType() != null) {
            return port.getVhdlType() == IPort.VhdlType.STD_LOGIC_VECTOR;
        }
        return port.getWidth() > 1;
    }

    public static String verilogType(IPort port) {
        if (!isVector(port)) {
            return "wire";
        }
        int lsb = port.getLowerBound();
        return "wire [" + (lsb + Math.max(port.getWidth(), 1) - 1) + ":" + lsb + "]";
    }

    public static String vhdlType(IPort port) {
        if (!isVector(port)) {
            return "std_logic";
        }
        int lsb = port.getLowerBound();
        return "std_logic_vector(" + (lsb + Math.max(port.getWidth(), 1) - 1) + " downto " + lsb + ")";
    }

    public static String direction(IPort port, HDLLanguage language) {
        boolean vhdl = language == HDLLanguage.VHDL;
        if (port.getDirection() == IPort.Direction.Output) {
            return vhdl ? "out" : "output";
        }
        if (port.getDirection() == IPort.Direction.Bidir) {
            return "inout";
        }
        return vhdl ? "in" : "input";
    }

    public static String formatValue(String value, HDLLanguage language) {
        String v = value == null ? "" : value.trim();
        if (v.matches("-?\\d+")) {
            return v;
        }
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
            boolean b = Boolean.parseBoolean(v);
            if (language == HDLLanguage.VHDL) {
                return b ? "true" : "false";
            }
            return b ? "1" : "0";
        }
        if (language != HDLLanguage.VHDL && v.matches("\\d*'[sS]?[bBoOdDhH][0-9a-fA-F_xXzZ]+")) {
            return v;
        }
        if (language == HDLLanguage.VHDL) {
            return "\"" + v.replace("\"", "\"\"") + "\"";
        }
        return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static String vhdlGenericType(String value) {
        String v = value == null ? "" : value.trim();
        if (v.matches("-?\\d+")) {
            return "integer";
        }
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
            return "boolean";
        }
        return "string";
    }

    public static String verilogHeader(String name, Map<String, String> parameters, List<IPort> ports) {
        StringBuilder sb = new StringBuilder("module ").append(name);
        if (!parameters.isEmpty()) {
            List<String> lines = new ArrayList<String>();
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                lines.add("\t\tparameter " + e.getKey() + " = " + formatValue(e.getValue(), HDLLanguage.VERILOG));
            }
            sb.append(" #(\n").append(join(lines)).append("\t)");
        }
        List<String> lines = new ArrayList<String>();
        for (IPort port : ports) {
            lines.add("\t\t" + direction(port, HDLLanguage.VERILOG) + " " + verilogType(port) + " " + port.getName());
        }
        sb.append(" (\n").append(join(lines)).append("\t);\n");
        return sb.toString();
    }

    public static String vhdlGenericClause(Map<String, String> parameters, String indent) {
        if (parameters.isEmpty()) {
            return "";
        }
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            lines.add(indent + "\t" + e.getKey() + " : " + vhdlGenericType(e.getValue()) + " := "
                    + formatValue(e.getValue(), HDLLanguage.VHDL));
        }
        return indent + "generic (\n" + join(lines, ";\n") + indent + ");\n";
    }

    public static String vhdlPortClause(List<IPort> ports, String indent) {
        if (ports.isEmpty()) {
            return "";
        }
        List<String> lines = new ArrayList<String>();
        for (IPort port : ports) {
            lines.add(indent + "\t" + port.getName() + " : " + direction(port, HDLLanguage.VHDL) + " " + vhdlType(port));
        }
        return indent + "port (\n" + join(lines, ";\n") + indent + ");\n";
    }

    public static String join(List<String> lines) {
        return join(lines, ",\n");
    }

    private static String join(List<String> lines, String separator) {
        if (lines.isEmpty()) {
            return "";
        }
        return String.join(separator, lines) + "\n";
    }
}
