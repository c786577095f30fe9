/* Stand-in for the host CAD tool's interconnect assignment: only the members the generator calls. */
package com.torrazo.entityinterfaces;

public interface IAssignment {
}
