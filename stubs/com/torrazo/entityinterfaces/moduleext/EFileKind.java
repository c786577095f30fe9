/* Stand-in for the host CAD tool's EFileKind: the kinds of file a file set generates. */
package com.torrazo.entityinterfaces.moduleext;

public enum EFileKind {
    VERILOG,
    VERILOG_ENCRYPT,
    VERILOG_INCLUDE,
    _INCLUDE_VERILOG,
    SYSTEM_VERILOG,
    SYSTEM_VERILOG_ENCRYPT,
    SYSTEM_VERILOG_INCLUDE,
    _INCLUDE_SYSTEM_VERILOG,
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
