/* Stand-in for the host CAD tool's modified module view: only the members the generator calls. */
package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.ITerminatedPorts;
import com.torrazo.sopcmodel.util.DelegatingElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModifiedModule extends DelegatingElement<IModule> implements IModule {

    public enum Change {
        NO_TERMINATED_PORTS,
        NO_PORT_FRAGMENTS
    }

    private final EnumSet<Change> changes;
    private String name;

    private ModifiedModule(IModule inner, EnumSet<Change> changes) {
        super(inner);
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

    private class ModifiedConnectionPoint extends DelegatingElement<IConnectionPoint> implements IConnectionPoint {

        private final Set<String> removedPorts;

        ModifiedConnectionPoint(IConnectionPoint point, Set<String> removedPorts) {
            super(point);
            this.removedPorts = removedPorts;
        }

        @Override
        public IModule getModule() {
            return ModifiedModule.this;
        }

        @Override
        public List<IPort> getPorts() {
            List<IPort> ports = new ArrayList<IPort>();
            for (IPort port : inner.getPorts()) {
                if (!removedPorts.contains(port.getName())) {
                    ports.add(port);
                }
            }
            return Collections.unmodifiableList(ports);
        }

        @Override
        public String getType() {
            return inner.getType();
        }

        @Override
        public boolean isStart() {
            return inner.isStart();
        }

        @Override
        public boolean isFannable() {
            return inner.isFannable();
        }

        @Override
        @Deprecated
        public IConnectionPoint getAssociatedClockReset() {
            return inner.getAssociatedClockReset();
        }

        @Override
        public boolean isConnectable(IConnectionPoint farSide) {
            return inner.isConnectable(farSide);
        }
    }
}
