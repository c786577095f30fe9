/* Stand-in for the host CAD tool's system (ensemble): a module holding its modules, connections and exported connection points, whose file sets are the generator's ensemble file sets. */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopc.generator.FileSetUtils;
import com.torrazo.sopcmodel.transforms.interfaces.IMutableSystem;
import com.torrazo.sopcmodel.util.DelegatingElement;
import com.torrazo.sopcmodel.util.ElementBase;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Ensemble extends ElementBase implements IMutableSystem, IModuleGenerateFileSets2 {

    private final IModule origin;
    private final List<IConnectionPoint> connectionPoints = new ArrayList<IConnectionPoint>();
    private final List<IModule> modules = new ArrayList<IModule>();
    private final List<IConnection> connections = new ArrayList<IConnection>();
    private final Map<IConnectionPoint, IConnectionPoint> borderConnectionPointMap = new LinkedHashMap<IConnectionPoint, IConnectionPoint>();
    private ILibrarian librarian;

    public Ensemble(IModule system) {
        super(system.getName(), system.getElementClass(), system.getParameterDescriptors() == null
                ? new ArrayList<IParameterDescriptor>() : new ArrayList<IParameterDescriptor>(system.getParameterDescriptors()));
        if (system instanceof Ensemble) {
            Ensemble other = (Ensemble) system;
            this.origin = other.origin;
            copyValues(other);
            this.librarian = other.librarian;
        } else {
            this.origin = system;
            for (IParameterDescriptor descriptor : getParameterDescriptors()) {
                setValueString(descriptor.getName(), system.getValueString(descriptor.getName()));
            }
        }
        if (system.getConnectionPoints() != null) {
            connectionPoints.addAll(system.getConnectionPoints());
        }
        IModuleSystem2 system2 = system.getExtension(IModuleSystem2.class);
        if (system2 != null) {
            modules.addAll(system2.getModules());
            connections.addAll(system2.getConnections());
            borderConnectionPointMap.putAll(system2.getBorderConnectionPointMap());
        } else {
            IModuleSystem system1 = system.getExtension(IModuleSystem.class);
            if (system1 != null) {
                modules.addAll(system1.getModules());
            }
        }
    }

    public Ensemble(IModule system, ILibrarian librarian) {
        this(system);
        this.librarian = librarian;
    }

    @Override
    public List<IFileSet2> getFileSets() {
        return FileSetUtils.getEnsembleFileSets(this, librarian);
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        boolean valid = true;
        Set<String> moduleNames = new HashSet<String>();
        Set<IModule> members = new HashSet<IModule>(modules);
        for (IModule module : modules) {
            if (!moduleNames.add(module.getName())) {
                MessageUtils.errorF(logger, this, EMessageID.DuplicateName, "Module name %s is used more than once in %s",
                        module.getName(), getName());
                valid = false;
            }
        }
        for (IConnection connection : connections) {
            for (IConnectionPoint end : new IConnectionPoint[] { connection.getStart(), connection.getEnd() }) {
                if (!connectionPoints.contains(end) && !members.contains(end.getModule())) {
                    MessageUtils.errorF(logger, this, EMessageID.Other, "Connection %s joins %s, which is not in %s",
                            connection.getName(), end.getName(), getName());
                    valid = false;
                }
            }
        }
        return valid;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        if (clazz.isInstance(this)) {
            return clazz.cast(this);
        }
        return origin == null ? null : origin.getExtension(clazz);
    }

    @Override
    public List<IConnectionPoint> getConnectionPoints() {
        return Collections.unmodifiableList(connectionPoints);
    }

    @Override
    public List<IModule> getModules() {
        return Collections.unmodifiableList(modules);
    }

    @Override
    public List<IConnection> getConnections() {
        return Collections.unmodifiableList(connections);
    }

    @Override
    public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() {
        return Collections.unmodifiableMap(borderConnectionPointMap);
    }

    /** Replaces a module of this system (the transforms replace modules only), rewiring its connections and exports by interface name. */
    @Override
    public void replaceElement(IElement oldElement, IElement newElement) {
        if (!(oldElement instanceof IModule) || !modules.contains(oldElement)) {
            throw new IllegalArgumentException(oldElement.getName() + " is not a module of " + getName());
        }
        IModule oldModule = (IModule) oldElement;
        IModule newModule = (IModule) newElement;
        modules.set(modules.indexOf(oldModule), newModule);
        Map<String, IConnectionPoint> newPointsByName = new LinkedHashMap<String, IConnectionPoint>();
        for (IConnectionPoint point : newModule.getConnectionPoints()) {
            newPointsByName.put(point.getName(), point);
        }
        Map<IConnectionPoint, IConnectionPoint> replacements = new LinkedHashMap<IConnectionPoint, IConnectionPoint>();
        for (IConnectionPoint point : oldModule.getConnectionPoints()) {
            replacements.put(point, newPointsByName.get(point.getName()));
        }
        rewireConnections(replacements);
        Iterator<Map.Entry<IConnectionPoint, IConnectionPoint>> borders = borderConnectionPointMap.entrySet().iterator();
        while (borders.hasNext()) {
            Map.Entry<IConnectionPoint, IConnectionPoint> entry = borders.next();
            if (replacements.containsKey(entry.getValue())) {
                IConnectionPoint interior = replacements.get(entry.getValue());
                if (interior == null) {
                    borders.remove();
                } else {
                    entry.setValue(interior);
                }
            }
        }
    }

    private void rewireConnections(Map<IConnectionPoint, IConnectionPoint> replacements) {
        List<IConnection> rewired = new ArrayList<IConnection>();
        for (IConnection connection : connections) {
            IConnectionPoint start = connection.getStart();
            IConnectionPoint end = connection.getEnd();
            IConnectionPoint newStart = replacements.containsKey(start) ? replacements.get(start) : start;
            IConnectionPoint newEnd = replacements.containsKey(end) ? replacements.get(end) : end;
            if (newStart == null || newEnd == null) {
                continue;
            }
            if (newStart == start && newEnd == end) {
                rewired.add(connection);
            } else {
                rewired.add(new RewiredConnection(connection, newStart, newEnd));
            }
        }
        connections.clear();
        connections.addAll(rewired);
    }

    private static class RewiredConnection extends DelegatingElement<IConnection> implements IConnection {

        private final IConnectionPoint start;
        private final IConnectionPoint end;

        RewiredConnection(IConnection connection, IConnectionPoint start, IConnectionPoint end) {
            super(connection);
            this.start = start;
            this.end = end;
        }

        @Override
        public IConnectionPoint getStart() {
            return start;
        }

        @Override
        public IConnectionPoint getEnd() {
            return end;
        }
    }
}
