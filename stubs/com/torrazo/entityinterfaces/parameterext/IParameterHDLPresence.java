/* Stand-in for the host CAD tool's parameter extension telling a parameter's HDL presence: only the members the generator calls. */
package com.torrazo.entityinterfaces.parameterext;

public interface IParameterHDLPresence {

    boolean isAffectsGeneratedFiles();

    boolean isExistsOnChildHdl();
}
