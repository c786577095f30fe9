/* Stand-in for the host CAD tool's QIP data extension of an element class: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

public interface IElementClassExtQipData {

    boolean getReportToTalkback();
}
