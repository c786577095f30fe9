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

public final class EnsembleReportBuilder {

    private EnsembleReportBuilder() {
    }

    public static EnsembleReport create(IModule system) {
        EnsembleReport report = new EnsembleReport(describe(system, system.getName()));
        addContents(report, system, "", false);
        return report;
    }

    public static EnsembleReport createWithDebugVisibleModules(IModule system) {
        EnsembleReport report = new EnsembleReport(describe(system, system.getName()));
        addContents(report, system, "", true);
        return report;
    }

    private static void addContents(EnsembleReport report, IModule module, String prefix, boolean descend) {
        IModuleSystem2 system = (IModuleSystem2) module.getExtension(IModuleSystem2.class);
        if (system == null) {
            return;
        }
        for (IModule child : system.getModules()) {
            String path = prefix + child.getName();
            report.getModules().add(describe(child, path));
            if (descend) {
                addContents(report, child, path + ".", true);
            }
        }
        for (IConnection connection : system.getConnections()) {
            IConnectionPoint start = connection.getStart();
            IConnectionPoint end = connection.getEnd();
            report.getConnections().add(new EnsembleReport.ConnectionEntry(start.getType(),
                    pointPath(prefix, start), pointPath(prefix, end)));
        }
    }

    private static String pointPath(String prefix, IConnectionPoint point) {
        IModule owner = point.getModule();
        String ownerName = owner == null ? "" : owner.getName();
        return prefix + ownerName + "." + point.getName();
    }

    private static EnsembleReport.ModuleEntry describe(IModule module, String name) {
        IElementClass<?> ec = module.getElementClass();
        String kind = ec == null ? "" : ec.getName();
        String version = ec == null || ec.getVersion() == null ? "" : Version.toString(ec.getVersion());
        EnsembleReport.ModuleEntry entry = new EnsembleReport.ModuleEntry(name, kind, version);
        for (IParameterDescriptor pd : module.getParameterDescriptors()) {
            entry.getParameters().put(pd.getName(), module.getValueString(pd.getName()));
        }
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            EnsembleReport.InterfaceEntry in = new EnsembleReport.InterfaceEntry(cp.getName(), cp.getType(), cp.isStart());
            for (IPort port : cp.getPorts()) {
                String direction = port.getDirection() == null ? "" : port.getDirection().name();
                in.getPorts().add(new EnsembleReport.PortEntry(port.getName(), direction, port.getWidth(), port.getRole()));
            }
            entry.getInterfaces().add(in);
        }
        return entry;
    }
}
