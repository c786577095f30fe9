/* Stand-in for the host CAD tool's IP-XACT model: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modelType", propOrder = {"views", "ports"})
public class ModelType {

    @XmlElementWrapper(name = "views")
    @XmlElement(name = "view")
    private List<ViewType> views = new ArrayList<ViewType>();

    @XmlElementWrapper(name = "ports")
    @XmlElement(name = "port")
    private List<PortType> ports = new ArrayList<PortType>();

    public void setViews(List<ViewType> views) {
        this.views = views;
    }

    public void setPorts(List<PortType> ports) {
        this.ports = ports;
    }
}
