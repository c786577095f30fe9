/* Stand-in for the host CAD tool's type conversion helpers: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;

public class TypeConversionUtils {

    public static EFilesetPurpose kind2Purpose(EFileSetKind kind) {
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case SIM_VERILOG:
                return EFilesetPurpose.SIM_VERILOG;
            case SIM_VHDL:
                return EFilesetPurpose.SIM_VHDL;
            default:
                return EFilesetPurpose.SYNTH_VERILOG;
        }
    }
}
