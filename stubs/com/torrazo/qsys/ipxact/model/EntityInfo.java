/* Stand-in for the host CAD tool's IP-XACT vendor extension naming the entity: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "entity_info", namespace = EntityInfo.NAMESPACE)
@XmlType(name = "entityInfo", namespace = EntityInfo.NAMESPACE, propOrder = {"vendor", "library", "name", "version"})
public class EntityInfo {

    static final String NAMESPACE = "http://www.altera.com/XMLSchema/IPXact/extensions";

    @XmlElement(namespace = NAMESPACE)
    private String vendor;
    @XmlElement(namespace = NAMESPACE)
    private String library;
    @XmlElement(namespace = NAMESPACE)
    private String name;
    @XmlElement(namespace = NAMESPACE)
    private String version;

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setLibrary(String library) {
        this.library = library;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
