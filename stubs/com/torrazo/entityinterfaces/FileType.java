/* Stand-in for the host CAD tool's kind of a generated file: only the members the generator calls. */
package com.torrazo.entityinterfaces;

public enum FileType {
    VERILOG,
    VERILOG_INCLUDE,
    _INCLUDE_VERILOG,
    VERILOG_ENCRYPT,
    SYSTEM_VERILOG,
    SYSTEM_VERILOG_INCLUDE,
    _INCLUDE_SYSTEM_VERILOG,
    SYSTEM_VERILOG_ENCRYPT,
    VHDL,
    VHDL_ENCRYPT,
    SDC,
    QXP,
    HEX,
    MIF,
    DAT,
    FLI_LIBRARY,
    PLI_LIBRARY,
    VPI_LIBRARY,
    HPS_ISW,
    OTHER
}
