/* Stand-in for the host CAD tool's connection between two connection points: only the members the generator calls. */
package com.torrazo.entityinterfaces;

public interface IConnection extends IElement {

    IConnectionPoint getStart();

    IConnectionPoint getEnd();
}
