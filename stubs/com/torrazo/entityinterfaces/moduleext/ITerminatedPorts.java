/* Stand-in for the host CAD tool's ITerminatedPorts extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IPort;

import java.math.BigInteger;
import java.util.Map;

public interface ITerminatedPorts {
    Map<IPort, BigInteger> getTerminatedValues();
}
