/* Stand-in for the host CAD tool's IP-XACT schema binding: the namespace of the model classes. */
@XmlSchema(namespace = "http://www.spiritconsortium.org/XMLSchema/SPIRIT/1.5",
        elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = {
            @XmlNs(prefix = "spirit", namespaceURI = "http://www.spiritconsortium.org/XMLSchema/SPIRIT/1.5"),
            @XmlNs(prefix = "altera", namespaceURI = "http://www.altera.com/XMLSchema/IPXact/extensions")
        })
package com.torrazo.qsys.ipxact.model;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
