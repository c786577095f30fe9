/* Stand-in for the host CAD tool's module instance of a loaded design: a component with its interfaces, file sets and assignments, or a system with its modules, connections and exported interfaces. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;
import com.torrazo.sopcmodel.util.ElementBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DesignModule extends ElementBase implements IModule, IModuleSystem2, IModuleGenerateFileSets2, IElementExtAssignments {

    private final boolean system;
    final List<IConnectionPoint> interfaces = new ArrayList<IConnectionPoint>();
    final List<IFileSet2> fileSets = new ArrayList<IFileSet2>();
    final List<IModule> modules = new ArrayList<IModule>();
    final List<IConnection> connections = new ArrayList<IConnection>();
    final Map<IConnectionPoint, IConnectionPoint> exports = new LinkedHashMap<IConnectionPoint, IConnectionPoint>();
    final Map<String, String> assignments = new LinkedHashMap<String, String>();

    public DesignModule(String name, DesignKind kind, boolean system) {
        super(name, kind, kind.getParameters());
        this.system = system;
    }

    @Override
    public List<IConnectionPoint> getConnectionPoints() {
        return interfaces;
    }

    @Override
    public List<IFileSet2> getFileSets() {
        return fileSets;
    }

    @Override
    public List<IModule> getModules() {
        return modules;
    }

    @Override
    public List<IConnection> getConnections() {
        return connections;
    }

    @Override
    public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() {
        return exports;
    }

    @Override
    public Map<String, String> getExtAssignments() {
        return assignments;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        if (clazz == IModuleSystem.class || clazz == IModuleSystem2.class) {
            return system ? clazz.cast(this) : null;
        }
        if (clazz == IModuleGenerateFileSets2.class) {
            return system ? null : clazz.cast(this);
        }
        return super.getExtension(clazz);
    }
}
