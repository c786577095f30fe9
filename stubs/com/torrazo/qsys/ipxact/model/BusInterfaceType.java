/* Stand-in for the host CAD tool's IP-XACT bus interface: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "busInterfaceType", propOrder = {"name", "busType", "interfaceMode", "portNames"})
public class BusInterfaceType {

    private String name;
    private String busType;
    private String interfaceMode;

    @XmlElementWrapper(name = "portMaps")
    @XmlElement(name = "physicalPort")
    private List<String> portNames = new ArrayList<String>();

    public void setName(String name) {
        this.name = name;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public void setInterfaceMode(String interfaceMode) {
        this.interfaceMode = interfaceMode;
    }

    public List<String> getPortNames() {
        return portNames;
    }
}
