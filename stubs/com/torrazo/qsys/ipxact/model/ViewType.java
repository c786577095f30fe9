/* Stand-in for the host CAD tool's IP-XACT view: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewType", propOrder = {"name", "envIdentifier", "modelName", "fileSetRef"})
public class ViewType {

    private String name;
    private List<String> envIdentifier = new ArrayList<String>();
    private String modelName;
    private List<FileSetRef> fileSetRef = new ArrayList<FileSetRef>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getEnvIdentifier() {
        return envIdentifier;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public List<FileSetRef> getFileSetRef() {
        return fileSetRef;
    }
}
