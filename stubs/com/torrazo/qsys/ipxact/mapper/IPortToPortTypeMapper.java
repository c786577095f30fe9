/* Stand-in for the host CAD tool's port to IP-XACT port mapper: only the members the generator calls. */
package com.torrazo.qsys.ipxact.mapper;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.qsys.ipxact.jaxb.TypeMapper;
import com.torrazo.qsys.ipxact.model.PortType;

public class IPortToPortTypeMapper implements TypeMapper.MappedType<IPort, PortType> {

    private final String viewName;

    public IPortToPortTypeMapper(String viewName) {
        this.viewName = viewName;
    }

    @Override
    public PortType getValue(IPort input) {
        PortType port = new PortType();
        port.setName(input.getName());
        port.setDirection(direction(input.getDirection()));
        if (input.getWidth() > 1) {
            port.setLeft(input.getLowerBound() + input.getWidth() - 1);
            port.setRight(input.getLowerBound());
        }
        port.setViewNameRef(viewName);
        return port;
    }

    private static String direction(IPort.Direction direction) {
        if (direction == null) {
            return "in";
        }
        switch (direction) {
            case Output:
                return "out";
            case Bidir:
                return "inout";
            default:
                return "in";
        }
    }
}
