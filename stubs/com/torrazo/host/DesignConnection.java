/* Stand-in for the host CAD tool's connection between two interfaces of a system. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.util.ElementBase;

import java.util.Collections;

public class DesignConnection extends ElementBase implements IConnection {

    private final IConnectionPoint start;
    private final IConnectionPoint end;

    public DesignConnection(IConnectionPoint start, IConnectionPoint end) {
        super(start.getModule().getName() + "." + start.getName() + "/" + end.getModule().getName() + "." + end.getName(),
                new DesignKind(start.getType()),
                Collections.<IParameterDescriptor>emptyList());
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
