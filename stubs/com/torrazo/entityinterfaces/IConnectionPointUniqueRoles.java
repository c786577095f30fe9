/* Stand-in for the host CAD tool's connection point extension giving unique port roles: only the members the generator calls. */
package com.torrazo.entityinterfaces;

import java.util.Map;

public interface IConnectionPointUniqueRoles {

    Map<IPort, String> getUniqueRoleForPorts();
}
