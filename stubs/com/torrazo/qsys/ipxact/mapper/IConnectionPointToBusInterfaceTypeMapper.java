/* Stand-in for the host CAD tool's connection point to IP-XACT bus interface mapper: only the members the generator calls. */
package com.torrazo.qsys.ipxact.mapper;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.qsys.ipxact.jaxb.TypeMapper;
import com.torrazo.qsys.ipxact.model.BusInterfaceType;

public class IConnectionPointToBusInterfaceTypeMapper implements TypeMapper.MappedType<IConnectionPoint, BusInterfaceType> {

    @Override
    public BusInterfaceType getValue(IConnectionPoint input) {
        BusInterfaceType busInterface = new BusInterfaceType();
        busInterface.setName(input.getName());
        busInterface.setBusType(input.getType());
        busInterface.setInterfaceMode(input.isStart() ? "master" : "slave");
        for (IPort port : input.getPorts()) {
            busInterface.getPortNames().add(port.getName());
        }
        return busInterface;
    }
}
