/* Stand-in for the host CAD tool's IP-XACT file entry: only the properties the converters set. */
package com.torrazo.qsys.ipxact.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "file", propOrder = {"name", "fileType", "isIncludeFile"})
public class IPXactFile {

    private Name name;

    @XmlElements({
        @XmlElement(name = "fileType", type = IPXactFileType.class),
        @XmlElement(name = "userFileType", type = String.class)
    })
    private List<Object> fileType = new ArrayList<Object>();

    private IsIncludeFile isIncludeFile;

    public void setName(Name name) {
        this.name = name;
    }

    public List<Object> getFileType() {
        return fileType;
    }

    public void setIsIncludeFile(IsIncludeFile isIncludeFile) {
        this.isIncludeFile = isIncludeFile;
    }

    @XmlType(name = "fileType")
    @XmlEnum
    public enum IPXactFileType {
        @XmlEnumValue("systemVerilogSource")
        SYSTEM_VERILOG_SOURCE,
        @XmlEnumValue("verilogSource")
        VERILOG_SOURCE,
        @XmlEnumValue("vhdlSource")
        VHDL_SOURCE,
        @XmlEnumValue("SDC")
        SDC,
        @XmlEnumValue("unknown")
        UNKNOWN
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Name {

        @XmlValue
        private String value;

        public void setValue(String value) {
            this.value = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class IsIncludeFile {

        @XmlValue
        private Boolean value;

        public void setValue(Boolean value) {
            this.value = value;
        }
    }
}
