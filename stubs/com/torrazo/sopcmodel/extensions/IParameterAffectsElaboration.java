/* Stand-in for the host CAD tool's extension telling whether a parameter affects elaboration: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

public interface IParameterAffectsElaboration {

    boolean getAffectsElaboration();
}
