/* Stand-in for the host CAD tool's extension telling whether a system is stand-alone: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

public interface IStandAloneSystem {

    boolean isStandAlone();
}
