/* Stand-in for the host CAD tool's IModuleSystem2 extension: a system module's modules and connections. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;

import java.util.List;
import java.util.Map;

public interface IModuleSystem2 extends IModuleSystem {
    List<IConnection> getConnections();

    Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap();
}
