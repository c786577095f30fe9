/* Stand-in for the host CAD tool's IP-XACT file set: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileSetType", propOrder = {"name", "file"})
public class FileSetType {

    private String name;
    private List<IPXactFile> file = new ArrayList<IPXactFile>();

    public void setName(String name) {
        this.name = name;
    }

    public List<IPXactFile> getFile() {
        return file;
    }
}
