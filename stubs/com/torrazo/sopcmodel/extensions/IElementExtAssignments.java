/* Stand-in for the host CAD tool's extension giving an element's ext assignments: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

import java.util.Map;

public interface IElementExtAssignments {

    Map<String, String> getExtAssignments();
}
