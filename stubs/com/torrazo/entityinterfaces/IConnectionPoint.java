/* Stand-in for the host CAD tool's connection point (interface) of a module: only the members the generator calls. */
package com.torrazo.entityinterfaces;

import java.util.List;

public interface IConnectionPoint extends IElement {

    IModule getModule();

    List<IPort> getPorts();

    String getType();

    boolean isStart();

    boolean isFannable();

    @Deprecated
    IConnectionPoint getAssociatedClockReset();

    boolean isConnectable(IConnectionPoint farSide);
}
