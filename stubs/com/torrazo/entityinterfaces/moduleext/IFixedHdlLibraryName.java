/* Stand-in for the host CAD tool's IFixedHdlLibraryName extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

public interface IFixedHdlLibraryName {
    String getFixedHdlLibraryName();
}
