/* Stand-in for the host CAD tool's extension giving a module's extra QIP lines: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

public interface IQipStringExtension {

    String[] getQipStrings();
}
