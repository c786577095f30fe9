/* Stand-in for the host CAD tool's IModuleGenerateFileSets extension: the first file sets, only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

import java.util.Collection;
import java.util.List;

public interface IModuleGenerateFileSets {

    enum EFileSetTarget {
        SYNTHESIS,
        SIMULATION,
        EXAMPLE_DESIGN
    }

    enum EFilesetPurpose {
        SYNTH_VERILOG(EFileSetTarget.SYNTHESIS, HDLLanguage.VERILOG),
        SYNTH_VHDL(EFileSetTarget.SYNTHESIS, HDLLanguage.VHDL),
        SIM_VERILOG(EFileSetTarget.SIMULATION, HDLLanguage.VERILOG),
        SIM_VHDL(EFileSetTarget.SIMULATION, HDLLanguage.VHDL);

        private final EFileSetTarget fileSetTarget;
        private final HDLLanguage language;

        EFilesetPurpose(EFileSetTarget fileSetTarget, HDLLanguage language) {
            this.fileSetTarget = fileSetTarget;
            this.language = language;
        }

        public EFileSetTarget getFileSetTarget() {
            return fileSetTarget;
        }

        public HDLLanguage getHDLLanguage() {
            return language;
        }
    }

    interface IFileSet {
        Collection<EFilesetPurpose> getPurpose();

        String getDisplayName();

        void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks);
    }

    List<IFileSet> getAvailableFilesets();
}
