/* Stand-in for the host CAD tool's system report builder: only the members the generator calls. */
package com.torrazo.sopcreport;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.altNode.AltNode;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Strings.nullToEmpty;

public final class EnsembleReportBuilder {

    private EnsembleReportBuilder() {
    }

    public static EnsembleReport create(IModule system) {
        return build(system, false);
    }

    public static EnsembleReport createWithDebugVisibleModules(IModule system) {
        return build(system, true);
    }

    private static EnsembleReport build(IModule system, boolean descend) {
        AltNode root = new AltNode("EnsembleReport");
        AltNode.Builder b = new AltNode.Builder(root);
        describe(b, system, system.getName());
        List<AltNode> connections = new ArrayList<AltNode>();
        addContents(b, connections, system, "", descend);
        connections.forEach(b::addChild);
        return new EnsembleReport(root);
    }

    private static void addContents(AltNode.Builder b, List<AltNode> connections, IModule module, String prefix, boolean descend) {
        IModuleSystem2 system = (IModuleSystem2) module.getExtension(IModuleSystem2.class);
        if (system == null) {
            return;
        }
        for (IModule child : system.getModules()) {
            String path = prefix + child.getName();
            b.beginSection("module");
            describe(b, child, path);
            b.endSection();
            if (descend) {
                addContents(b, connections, child, path + ".", true);
            }
        }
        for (IConnection connection : system.getConnections()) {
            AltNode c = new AltNode("connection");
            c.setValue("kind", nullToEmpty(connection.getStart().getType()));
            c.setValue("start", pointPath(prefix, connection.getStart()));
            c.setValue("end", pointPath(prefix, connection.getEnd()));
            connections.add(c);
        }
    }

    private static String pointPath(String prefix, IConnectionPoint point) {
        IModule owner = point.getModule();
        String ownerName = owner == null ? "" : owner.getName();
        return prefix + ownerName + "." + point.getName();
    }

    private static void describe(AltNode.Builder b, IModule module, String name) {
        IElementClass<?> ec = module.getElementClass();
        b.addAssignment("name", name);
        b.addAssignment("kind", ec == null ? "" : ec.getName());
        b.addAssignment("version", ec == null || ec.getVersion() == null ? "" : Version.toString(ec.getVersion()));
        for (IParameterDescriptor pd : module.getParameterDescriptors()) {
            b.beginSection("parameter");
            b.addAssignment("name", pd.getName());
            b.beginSection("value");
            b.addXMLText(nullToEmpty(module.getValueString(pd.getName())));
            b.endSection();
            b.endSection();
        }
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            b.beginSection("interface");
            b.addAssignment("name", cp.getName());
            b.addAssignment("kind", nullToEmpty(cp.getType()));
            b.addAssignment("start", cp.isStart());
            for (IPort port : cp.getPorts()) {
                b.beginSection("port");
                b.addAssignment("name", port.getName());
                b.addAssignment("direction", port.getDirection() == null ? "" : port.getDirection().name());
                b.addAssignment("width", port.getWidth());
                b.addAssignment("role", nullToEmpty(port.getRole()));
                b.endSection();
            }
            b.endSection();
        }
    }
}
