/* Stand-in for the host CAD tool's IGetFixedHdlName extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

public interface IGetFixedHdlName {
    String getFixedHdlName();
}
