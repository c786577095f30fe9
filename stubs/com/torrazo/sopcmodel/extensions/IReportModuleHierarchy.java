/* Stand-in for the host CAD tool's extension telling whether a module's hierarchy is reported: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

public interface IReportModuleHierarchy {

    boolean isReportHierarchyEnabled();
}
