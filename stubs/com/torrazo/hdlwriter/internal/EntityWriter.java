/* Stand-in for the host CAD tool's HDL entity writer: only the members the generator calls, and the entity text the writer stand-ins share. */
package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.hdlwriter.EntityHdlOptions;
import com.torrazo.hdlwriter.EntityWritingException;
import com.torrazo.hdlwriter.utilities.HdlWriterUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EntityWriter {

    private static final String TOP = "/";

    private EntityWriter() {
    }

    public static void writeHDL(String outputName, IModule module, IModuleSystem2 system, EntityHdlOptions options,
            IGenerateCallbacks gc, IMessageLogger logger, String extension) throws EntityWritingException, IOException {
        if (module == null) {
            throw new EntityWritingException("No module to write as " + outputName);
        }
        HDLLanguage language = options.getLanguage();
        FileType fileType = getFileType(language);
        List<Instance> instances = new ArrayList<Instance>();
        if (system != null) {
            instances = buildInstances(module, system, gc, fileType);
        }
        String text = writeEntity(outputName, HdlWriterUtilities.getPorts(module), Collections.<String, String>emptyMap(),
                instances, language, extension);
        OutputStream os = gc.getOutputStream(getFileName(outputName, language), fileType, null);
        if (os == null) {
            throw new EntityWritingException("No output stream for " + getFileName(outputName, language));
        }
        writeText(os, text);
    }

    public static String getFileName(String entityName, HDLLanguage language) {
        return entityName + (language == HDLLanguage.VHDL ? ".vhd" : ".v");
    }

    public static FileType getFileType(HDLLanguage language) {
        return language == HDLLanguage.VHDL ? FileType.VHDL : FileType.VERILOG;
    }

    public static void writeText(OutputStream os, String text) throws IOException {
        try {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            os.close();
        }
    }

    private static List<Instance> buildInstances(IModule module, IModuleSystem2 system, IGenerateCallbacks gc, FileType fileType) {
        Set<String> children = new HashSet<String>();
        for (IModule child : system.getModules()) {
            children.add(child.getName());
        }
        Nets nets = new Nets();
        for (Map.Entry<IConnectionPoint, IConnectionPoint> e : system.getBorderConnectionPointMap().entrySet()) {
            joinPorts(nets, children, e.getKey(), e.getValue());
        }
        for (IConnection connection : system.getConnections()) {
            joinPorts(nets, children, connection.getStart(), connection.getEnd());
        }

        List<Instance> instances = new ArrayList<Instance>();
        for (IModule child : system.getModules()) {
            IGenerateCallbacks.IInstantiationInfo info = gc.triggerChildInstantiation(child, fileType);
            String entityName = info == null ? child.getElementClass().getName() : info.getChildModuleName();
            List<IPort> ports = HdlWriterUtilities.getPorts(child);
            Instance instance = new Instance(entityName, child.getName(), ports);
            instance.getParameters().putAll(HdlWriterUtilities.getHdlParameters(child));
            for (IPort port : ports) {
                instance.getPortMap().put(port.getName(), nets.netName(child.getName() + "." + port.getName()));
            }
            instances.add(instance);
        }
        return instances;
    }

    private static void joinPorts(Nets nets, Set<String> children, IConnectionPoint a, IConnectionPoint b) {
        if (a == null || b == null) {
            return;
        }
        List<IPort> aPorts = a.getPorts();
        List<IPort> bPorts = b.getPorts();
        for (IPort aPort : aPorts) {
            IPort match = null;
            for (IPort bPort : bPorts) {
                boolean sameRole = aPort.getRole() != null && aPort.getRole().equals(bPort.getRole());
                boolean sameName = aPort.getRole() == null && aPort.getName().equals(bPort.getName());
                if (sameRole || sameName) {
                    match = bPort;
                    break;
                }
            }
            if (match == null && aPorts.size() == 1 && bPorts.size() == 1) {
                match = bPorts.get(0);
            }
            if (match != null) {
                nets.join(key(children, a, aPort), key(children, b, match));
            }
        }
    }

    private static String key(Set<String> children, IConnectionPoint cp, IPort port) {
        IModule owner = cp.getModule();
        if (owner != null && children.contains(owner.getName())) {
            return owner.getName() + "." + port.getName();
        }
        return TOP + port.getName();
    }

    public static String writeEntity(String name, List<IPort> ports, Map<String, String> parameters, List<Instance> instances,
            HDLLanguage language, String extension) {
        Map<String, IPort> signals = new LinkedHashMap<String, IPort>();
        Set<String> portNames = new HashSet<String>();
        for (IPort port : ports) {
            portNames.add(port.getName());
        }
        for (Instance instance : instances) {
            for (IPort port : instance.getPorts()) {
                String net = instance.getPortMap().get(port.getName());
                if (net != null && !portNames.contains(net) && !signals.containsKey(net)) {
                    signals.put(net, port);
                }
            }
        }
        String extra = extension == null || extension.isEmpty() ? "" : extension + "\n";
        if (language == HDLLanguage.VHDL) {
            return writeVhdl(name, ports, parameters, instances, signals, extra);
        }
        return writeVerilog(name, ports, parameters, instances, signals, extra);
    }

    private static String writeVerilog(String name, List<IPort> ports, Map<String, String> parameters, List<Instance> instances,
            Map<String, IPort> signals, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("// ").append(name).append(".v\n\n");
        sb.append("`timescale 1 ps / 1 ps\n");
        sb.append(HdlWriterUtilities.verilogHeader(name, parameters, ports));
        if (!signals.isEmpty()) {
            sb.append("\n");
            for (Map.Entry<String, IPort> e : signals.entrySet()) {
                sb.append("\t").append(HdlWriterUtilities.verilogType(e.getValue())).append(" ").append(e.getKey()).append(";\n");
            }
        }
        for (Instance instance : instances) {
            sb.append("\n\t").append(instance.getEntityName());
            if (!instance.getParameters().isEmpty()) {
                List<String> lines = new ArrayList<String>();
                for (Map.Entry<String, String> e : instance.getParameters().entrySet()) {
                    lines.add("\t\t." + e.getKey() + " (" + parameterValue(instance, e, HDLLanguage.VERILOG) + ")");
                }
                sb.append(" #(\n").append(HdlWriterUtilities.join(lines)).append("\t)");
            }
            List<String> lines = new ArrayList<String>();
            for (Map.Entry<String, String> e : instance.getPortMap().entrySet()) {
                lines.add("\t\t." + e.getKey() + " (" + e.getValue() + ")");
            }
            sb.append(" ").append(instance.getInstanceName()).append(" (\n").append(HdlWriterUtilities.join(lines)).append("\t);\n");
        }
        sb.append("\n").append(extra).append("endmodule\n");
        return sb.toString();
    }

    private static String writeVhdl(String name, List<IPort> ports, Map<String, String> parameters, List<Instance> instances,
            Map<String, IPort> signals, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("-- ").append(name).append(".vhd\n\n");
        sb.append("library IEEE;\nuse IEEE.std_logic_1164.all;\nuse IEEE.numeric_std.all;\n\n");
        sb.append("entity ").append(name).append(" is\n");
        sb.append(HdlWriterUtilities.vhdlGenericClause(parameters, "\t"));
        sb.append(HdlWriterUtilities.vhdlPortClause(ports, "\t"));
        sb.append("end entity ").append(name).append(";\n\n");
        sb.append("architecture rtl of ").append(name).append(" is\n");
        Set<String> declared = new HashSet<String>();
        for (Instance instance : instances) {
            if (declared.add(instance.getEntityName())) {
                sb.append("\tcomponent ").append(instance.getEntityName()).append(" is\n");
                sb.append(HdlWriterUtilities.vhdlGenericClause(instance.getParameters(), "\t\t"));
                sb.append(HdlWriterUtilities.vhdlPortClause(instance.getPorts(), "\t\t"));
                sb.append("\tend component ").append(instance.getEntityName()).append(";\n\n");
            }
        }
        for (Map.Entry<String, IPort> e : signals.entrySet()) {
            sb.append("\tsignal ").append(e.getKey()).append(" : ").append(HdlWriterUtilities.vhdlType(e.getValue())).append(";\n");
        }
        sb.append("begin\n");
        for (Instance instance : instances) {
            sb.append("\n\t").append(instance.getInstanceName()).append(" : component ").append(instance.getEntityName()).append("\n");
            if (!instance.getParameters().isEmpty()) {
                List<String> lines = new ArrayList<String>();
                for (Map.Entry<String, String> e : instance.getParameters().entrySet()) {
                    lines.add("\t\t\t" + e.getKey() + " => " + parameterValue(instance, e, HDLLanguage.VHDL));
                }
                sb.append("\t\tgeneric map (\n").append(HdlWriterUtilities.join(lines)).append("\t\t)\n");
            }
            if (!instance.getPortMap().isEmpty()) {
                List<String> lines = new ArrayList<String>();
                for (Map.Entry<String, String> e : instance.getPortMap().entrySet()) {
                    lines.add("\t\t\t" + e.getKey() + " => " + e.getValue());
                }
                sb.append("\t\tport map (\n").append(HdlWriterUtilities.join(lines)).append("\t\t)");
            }
            sb.append(";\n");
        }
        sb.append("\n").append(extra).append("end architecture rtl;\n");
        return sb.toString();
    }

    private static String parameterValue(Instance instance, Map.Entry<String, String> parameter, HDLLanguage language) {
        if (instance.isPassThrough()) {
            return parameter.getKey();
        }
        return HdlWriterUtilities.formatValue(parameter.getValue(), language);
    }

    public static class Instance {
        private final String entityName;
        private final String instanceName;
        private final List<IPort> ports;
        private final Map<String, String> parameters = new LinkedHashMap<String, String>();
        private final Map<String, String> portMap = new LinkedHashMap<String, String>();
        private boolean passThrough;

        public Instance(String entityName, String instanceName, List<IPort> ports) {
            this.entityName = entityName;
            this.instanceName = instanceName;
            this.ports = ports;
        }

        public String getEntityName() {
            return entityName;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public List<IPort> getPorts() {
            return ports;
        }

        public Map<String, String> getParameters() {
            return parameters;
        }

        public Map<String, String> getPortMap() {
            return portMap;
        }

        public boolean isPassThrough() {
            return passThrough;
        }

        public void setPassThrough(boolean passThrough) {
            this.passThrough = passThrough;
        }
    }

    private static class Nets {
        private final Map<String, String> parent = new HashMap<String, String>();

        String find(String key) {
            String p = parent.get(key);
            if (p == null || p.equals(key)) {
                return key;
            }
            String root = find(p);
            parent.put(key, root);
            return root;
        }

        void join(String a, String b) {
            String ra = find(a);
            String rb = find(b);
            if (ra.equals(rb)) {
                return;
            }
            if (rb.startsWith(TOP)) {
                parent.put(ra, rb);
            } else {
                parent.put(rb, ra);
            }
        }

        String netName(String key) {
            String root = find(key);
            if (root.startsWith(TOP)) {
                return root.substring(TOP.length());
            }
            return root.replace('.', '_');
        }
    }
}
