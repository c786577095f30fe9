/* Stand-in for the host CAD tool's kind of a generated file: only the members the generator calls. */
package com.torrazo.entityinterfaces;

public enum FileType {
    VERILOG,
    VHDL
}
