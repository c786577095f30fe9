/* Stand-in for the host CAD tool's IP-XACT file set reference: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileSetRef")
public class FileSetRef {

    private String localName;

    public void setLocalName(String localName) {
        this.localName = localName;
    }
}
