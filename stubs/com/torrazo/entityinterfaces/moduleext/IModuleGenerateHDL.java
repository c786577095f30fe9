/* Stand-in for the host CAD tool's IModuleGenerateHDL extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

public interface IModuleGenerateHDL {

    enum HDLLanguage {
        VERILOG,
        VHDL
    }
}
