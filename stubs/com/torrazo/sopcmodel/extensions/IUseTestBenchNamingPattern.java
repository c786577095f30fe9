/* Stand-in for the host CAD tool's extension for test bench naming: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

public interface IUseTestBenchNamingPattern {

    boolean getUseTestBenchNamingPattern();

    String getTestBenchDutName();
}
