/* Stand-in for the host CAD tool's connection point (interface) of a module: its kind, direction and ports. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.sopcmodel.extensions.ICmsisInfo;
import com.torrazo.sopcmodel.util.ElementBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DesignInterface extends ElementBase implements IConnectionPoint {

    private final IModule module;
    private final String type;
    private final boolean start;
    final List<IPort> ports = new ArrayList<IPort>();
    ICmsisInfo cmsis;

    public DesignInterface(IModule module, String name, String type, boolean start) {
        super(name, new DesignKind(type), Collections.<IParameterDescriptor>emptyList());
        this.module = module;
        this.type = type;
        this.start = start;
    }

    @Override
    public IModule getModule() {
        return module;
    }

    @Override
    public List<IPort> getPorts() {
        return Collections.unmodifiableList(ports);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isStart() {
        return start;
    }

    @Override
    public boolean isFannable() {
        return true;
    }

    @Override
    public IConnectionPoint getAssociatedClockReset() {
        return null;
    }

    @Override
    public boolean isConnectable(IConnectionPoint farSide) {
        return type.equals(farSide.getType()) && start != farSide.isStart();
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        if (clazz == ICmsisInfo.class) {
            return clazz.cast(cmsis);
        }
        return super.getExtension(clazz);
    }
}
