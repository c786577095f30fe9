/* Stand-in for the host CAD tool's parameter extension for automatic system info: only the members the generator calls. */
package com.torrazo.entityinterfaces.parameterext;

public interface IAutoSystemInfo {

    boolean isStructuralGenerationEffect();
}
