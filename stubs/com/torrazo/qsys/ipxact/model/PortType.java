/* Stand-in for the host CAD tool's IP-XACT port: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portType", propOrder = {"name", "direction", "left", "right", "viewNameRef"})
public class PortType {

    private String name;
    // Unlike IP-XACT 1.5, direction, left and right are not wrapped in a wire element here.
    private String direction;
    private Integer left;
    private Integer right;
    private String viewNameRef;

    public void setName(String name) {
        this.name = name;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setLeft(Integer left) {
        this.left = left;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public void setViewNameRef(String viewNameRef) {
        this.viewNameRef = viewNameRef;
    }
}
