/* Stand-in for the host CAD tool's system report (the sopcinfo content): only the members the generator calls. */
package com.torrazo.sopcreport;

import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

public class EnsembleReport {

    private final AltNode system;

    EnsembleReport(AltNode system) {
        this.system = system;
    }

    /** The EnsembleReport section: the system's name, kind, version, parameters and interfaces, then its modules and connections. */
    public AltNode getSystem() {
        return system;
    }

    public String toXml() {
        return AltNodeXML.toXmlString(system, "  ");
    }
}
