/* Stand-in for the host CAD tool's IP-XACT name/value parameter: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameValuePairType", propOrder = {"name", "value"})
public class NameValuePairType {

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
