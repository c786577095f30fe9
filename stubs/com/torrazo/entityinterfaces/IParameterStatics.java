/* Stand-in for the host CAD tool's static parameter description of an element class: only the members the generator calls. */
package com.torrazo.entityinterfaces;

public interface IParameterStatics {
}
