/* Stand-in for the host CAD tool's IP-XACT object factory: only the members the generator calls. */
package com.torrazo.qsys.ipxact.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName COMPONENT_QNAME = new QName("http://www.spiritconsortium.org/XMLSchema/SPIRIT/1.5", "component");

    @XmlElementDecl(namespace = "http://www.spiritconsortium.org/XMLSchema/SPIRIT/1.5", name = "component")
    public JAXBElement<ComponentType> createComponent(ComponentType value) {
        return new JAXBElement<ComponentType>(COMPONENT_QNAME, ComponentType.class, null, value);
    }
}
