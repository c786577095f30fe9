/* Stand-in for the host CAD tool's module instance: only the members the generator calls. */
package com.torrazo.entityinterfaces;

import java.util.List;

public interface IModule extends IElement {

    List<IConnectionPoint> getConnectionPoints();
}
