/* Stand-in for the host CAD tool's system (ensemble): a module holding its modules, connections and exported connection points, whose file sets are the generator's ensemble file sets. */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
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
import com.torrazo.sopcmodel.util.MessageUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Ensemble implements IMutableSystem, IModuleGenerateFileSets2 {

    private String name;
    private final IElementClass<?> elementClass;
    private final IModule origin;
    private final List<IParameterDescriptor> parameterDescriptors = new ArrayList<IParameterDescriptor>();
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final List<IConnectionPoint> connectionPoints = new ArrayList<IConnectionPoint>();
    private final List<IModule> modules = new ArrayList<IModule>();
    private final List<IConnection> connections = new ArrayList<IConnection>();
    private final Map<IConnectionPoint, IConnectionPoint> borderConnectionPointMap = new LinkedHashMap<IConnectionPoint, IConnectionPoint>();
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private ILibrarian librarian;

    public Ensemble(IModule system) {
        this.name = system.getName();
        this.elementClass = system.getElementClass();
        if (system instanceof Ensemble) {
            Ensemble other = (Ensemble) system;
            this.origin = other.origin;
            this.values.putAll(other.values);
            this.librarian = other.librarian;
        } else {
            this.origin = system;
        }
        if (system.getParameterDescriptors() != null) {
            parameterDescriptors.addAll(system.getParameterDescriptors());
        }
        if (!(system instanceof Ensemble)) {
            for (IParameterDescriptor descriptor : parameterDescriptors) {
                values.put(descriptor.getName(), system.getValueString(descriptor.getName()));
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
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", oldName, name);
    }

    @Override
    public IElementClass<?> getElementClass() {
        return elementClass;
    }

    @Override
    public Collection<IParameterDescriptor> getParameterDescriptors() {
        return Collections.unmodifiableList(parameterDescriptors);
    }

    @Override
    public void setValue(String parameterName, Object parameterValue) {
        Object oldValue = values.put(parameterName, parameterValue);
        changeSupport.firePropertyChange(parameterName, oldValue, parameterValue);
    }

    @Override
    public void setValueString(String parameterName, String parameterValue) {
        setValue(parameterName, parameterValue);
    }

    @Override
    public <T> T getValue(String parameterName, Class<T> clazz) {
        Object value = values.get(parameterName);
        if (value == null || clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        String text = value.toString().trim();
        Object converted;
        if (clazz == String.class) {
            converted = text;
        } else if (clazz == Integer.class) {
            converted = Integer.decode(text);
        } else if (clazz == Long.class) {
            converted = Long.decode(text);
        } else if (clazz == Boolean.class) {
            converted = Boolean.valueOf(text);
        } else if (clazz == Double.class) {
            converted = Double.valueOf(text);
        } else if (clazz == BigInteger.class) {
            converted = text.startsWith("0x") || text.startsWith("0X") ? new BigInteger(text.substring(2), 16) : new BigInteger(text);
        } else {
            throw new ClassCastException("Parameter " + parameterName + " of " + name + " is not a " + clazz.getName());
        }
        return clazz.cast(converted);
    }

    @Override
    public String getValueString(String parameterName) {
        Object value = values.get(parameterName);
        return value == null ? null : value.toString();
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        boolean valid = true;
        Set<String> moduleNames = new HashSet<String>();
        Set<IModule> members = new HashSet<IModule>(modules);
        for (IModule module : modules) {
            if (!moduleNames.add(module.getName())) {
                MessageUtils.errorF(logger, this, EMessageID.DuplicateName, "Module name %s is used more than once in %s",
                        module.getName(), name);
                valid = false;
            }
        }
        for (IConnection connection : connections) {
            for (IConnectionPoint end : new IConnectionPoint[] { connection.getStart(), connection.getEnd() }) {
                if (!connectionPoints.contains(end) && !members.contains(end.getModule())) {
                    MessageUtils.errorF(logger, this, EMessageID.Other, "Connection %s joins %s, which is not in %s",
                            connection.getName(), end.getName(), name);
                    valid = false;
                }
            }
        }
        return valid;
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return getExtension(clazz) != null;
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

    @Override
    public void replaceElement(IElement oldElement, IElement newElement) {
        if (oldElement instanceof IModule && modules.contains(oldElement)) {
            replaceModule((IModule) oldElement, (IModule) newElement);
        } else if (oldElement instanceof IConnection && connections.contains(oldElement)) {
            connections.set(connections.indexOf(oldElement), (IConnection) newElement);
        } else if (oldElement instanceof IConnectionPoint && connectionPoints.contains(oldElement)) {
            IConnectionPoint oldPoint = (IConnectionPoint) oldElement;
            IConnectionPoint newPoint = (IConnectionPoint) newElement;
            connectionPoints.set(connectionPoints.indexOf(oldPoint), newPoint);
            IConnectionPoint interior = borderConnectionPointMap.remove(oldPoint);
            if (interior != null) {
                borderConnectionPointMap.put(newPoint, interior);
            }
            rewireConnections(Collections.singletonMap(oldPoint, newPoint));
        } else {
            throw new IllegalArgumentException(oldElement + " is not an element of " + name);
        }
    }

    private void replaceModule(IModule oldModule, IModule newModule) {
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

    @Override
    public String toString() {
        return name;
    }

    private static class RewiredConnection implements IConnection {

        private final IConnection connection;
        private final IConnectionPoint start;
        private final IConnectionPoint end;

        RewiredConnection(IConnection connection, IConnectionPoint start, IConnectionPoint end) {
            this.connection = connection;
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

        @Override
        public String getName() {
            return connection.getName();
        }

        @Override
        public void setName(String name) {
            connection.setName(name);
        }

        @Override
        public IElementClass<?> getElementClass() {
            return connection.getElementClass();
        }

        @Override
        public Collection<IParameterDescriptor> getParameterDescriptors() {
            return connection.getParameterDescriptors();
        }

        @Override
        public void setValue(String parameterName, Object parameterValue) {
            connection.setValue(parameterName, parameterValue);
        }

        @Override
        public void setValueString(String parameterName, String parameterValue) {
            connection.setValueString(parameterName, parameterValue);
        }

        @Override
        public <T> T getValue(String parameterName, Class<T> clazz) {
            return connection.getValue(parameterName, clazz);
        }

        @Override
        public String getValueString(String parameterName) {
            return connection.getValueString(parameterName);
        }

        @Override
        public boolean validate(IMessageLogger logger) {
            return connection.validate(logger);
        }

        @Override
        public void addChangeListener(PropertyChangeListener listener) {
            connection.addChangeListener(listener);
        }

        @Override
        public void removeChangeListener(PropertyChangeListener listener) {
            connection.removeChangeListener(listener);
        }

        @Override
        public boolean hasExtension(Class<?> clazz) {
            return connection.hasExtension(clazz);
        }

        @Override
        public <T> T getExtension(Class<T> clazz) {
            return connection.getExtension(clazz);
        }

        @Override
        public String toString() {
            return connection.getName();
        }
    }
}
