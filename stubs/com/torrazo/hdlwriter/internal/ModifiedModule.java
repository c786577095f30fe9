/* Stand-in for the host CAD tool's modified module view: only the members the generator calls. */
package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.ITerminatedPorts;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModifiedModule implements IModule {

    public enum Change {
        NO_TERMINATED_PORTS,
        NO_PORT_FRAGMENTS
    }

    private final IModule inner;
    private final EnumSet<Change> changes;
    private String name;

    private ModifiedModule(IModule inner, EnumSet<Change> changes) {
        this.inner = inner;
        this.changes = EnumSet.copyOf(changes);
        this.name = inner.getName();
    }

    public static IModule create(IModule module, EnumSet<Change> changes) {
        return new ModifiedModule(module, changes);
    }

    @Override
    public List<IConnectionPoint> getConnectionPoints() {
        Set<String> removed = new HashSet<String>();
        if (changes.contains(Change.NO_TERMINATED_PORTS)) {
            ITerminatedPorts terminated = inner.getExtension(ITerminatedPorts.class);
            if (terminated != null) {
                for (IPort port : terminated.getTerminatedValues().keySet()) {
                    removed.add(port.getName());
                }
            }
        }
        // Ports of this entity model carry no fragment lists: each port is already a whole HDL port,
        // so NO_PORT_FRAGMENTS leaves them as they are.
        List<IConnectionPoint> result = new ArrayList<IConnectionPoint>();
        for (IConnectionPoint cp : inner.getConnectionPoints()) {
            result.add(new ModifiedConnectionPoint(cp, removed));
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IElementClass<?> getElementClass() {
        return inner.getElementClass();
    }

    @Override
    public Collection<IParameterDescriptor> getParameterDescriptors() {
        return inner.getParameterDescriptors();
    }

    @Override
    public void setValue(String parameterName, Object parameterValue) {
        inner.setValue(parameterName, parameterValue);
    }

    @Override
    public void setValueString(String parameterName, String parameterValue) {
        inner.setValueString(parameterName, parameterValue);
    }

    @Override
    public <T> T getValue(String parameterName, Class<T> clazz) {
        return inner.getValue(parameterName, clazz);
    }

    @Override
    public String getValueString(String parameterName) {
        return inner.getValueString(parameterName);
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        return inner.validate(logger);
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        inner.addChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        inner.removeChangeListener(listener);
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
        if (clazz == ITerminatedPorts.class && changes.contains(Change.NO_TERMINATED_PORTS)) {
            return null;
        }
        return inner.getExtension(clazz);
    }

    private class ModifiedConnectionPoint implements IConnectionPoint {

        private final IConnectionPoint point;
        private final Set<String> removedPorts;

        ModifiedConnectionPoint(IConnectionPoint point, Set<String> removedPorts) {
            this.point = point;
            this.removedPorts = removedPorts;
        }

        @Override
        public IModule getModule() {
            return ModifiedModule.this;
        }

        @Override
        public List<IPort> getPorts() {
            List<IPort> ports = new ArrayList<IPort>();
            for (IPort port : point.getPorts()) {
                if (!removedPorts.contains(port.getName())) {
                    ports.add(port);
                }
            }
            return Collections.unmodifiableList(ports);
        }

        @Override
        public String getType() {
            return point.getType();
        }

        @Override
        public boolean isStart() {
            return point.isStart();
        }

        @Override
        public boolean isFannable() {
            return point.isFannable();
        }

        @Override
        @Deprecated
        public IConnectionPoint getAssociatedClockReset() {
            return point.getAssociatedClockReset();
        }

        @Override
        public boolean isConnectable(IConnectionPoint farSide) {
            return point.isConnectable(farSide);
        }

        @Override
        public String getName() {
            return point.getName();
        }

        @Override
        public void setName(String name) {
            point.setName(name);
        }

        @Override
        public IElementClass<?> getElementClass() {
            return point.getElementClass();
        }

        @Override
        public Collection<IParameterDescriptor> getParameterDescriptors() {
            return point.getParameterDescriptors();
        }

        @Override
        public void setValue(String parameterName, Object parameterValue) {
            point.setValue(parameterName, parameterValue);
        }

        @Override
        public void setValueString(String parameterName, String parameterValue) {
            point.setValueString(parameterName, parameterValue);
        }

        @Override
        public <T> T getValue(String parameterName, Class<T> clazz) {
            return point.getValue(parameterName, clazz);
        }

        @Override
        public String getValueString(String parameterName) {
            return point.getValueString(parameterName);
        }

        @Override
        public boolean validate(IMessageLogger logger) {
            return point.validate(logger);
        }

        @Override
        public void addChangeListener(PropertyChangeListener listener) {
            point.addChangeListener(listener);
        }

        @Override
        public void removeChangeListener(PropertyChangeListener listener) {
            point.removeChangeListener(listener);
        }

        @Override
        public boolean hasExtension(Class<?> clazz) {
            return point.hasExtension(clazz);
        }

        @Override
        public <T> T getExtension(Class<T> clazz) {
            return point.getExtension(clazz);
        }
    }
}
