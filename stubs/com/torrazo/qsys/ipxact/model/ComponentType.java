/* Stand-in for the host CAD tool's IP-XACT component: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentType", propOrder = {
    "vendor", "library", "name", "version", "busInterfaces", "model", "fileSets", "parameters", "vendorExtensions"
})
@XmlSeeAlso(EntityInfo.class)
public class ComponentType {

    private String vendor;
    private String library;
    private String name;
    private String version;

    @XmlElementWrapper(name = "busInterfaces")
    @XmlElement(name = "busInterface")
    private List<BusInterfaceType> busInterfaces = new ArrayList<BusInterfaceType>();

    private ModelType model;

    @XmlElementWrapper(name = "fileSets")
    @XmlElement(name = "fileSet")
    private List<FileSetType> fileSets = new ArrayList<FileSetType>();

    @XmlElementWrapper(name = "parameters")
    @XmlElement(name = "parameter")
    private List<NameValuePairType> parameters = new ArrayList<NameValuePairType>();

    @XmlElementWrapper(name = "vendorExtensions")
    @XmlAnyElement(lax = true)
    private List<Object> vendorExtensions = new ArrayList<Object>();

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

    public void setBusInterfaces(List<BusInterfaceType> busInterfaces) {
        this.busInterfaces = busInterfaces;
    }

    public void setModel(ModelType model) {
        this.model = model;
    }

    public List<FileSetType> getFileSets() {
        return fileSets;
    }

    public void setFileSets(List<FileSetType> fileSets) {
        this.fileSets = fileSets;
    }

    public void setParameters(List<NameValuePairType> parameters) {
        this.parameters = parameters;
    }

    public void setVendorExtensions(List<Object> vendorExtensions) {
        this.vendorExtensions = vendorExtensions;
    }
}
