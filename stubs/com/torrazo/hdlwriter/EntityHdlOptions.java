/* Stand-in for the host CAD tool's HDL writer options: only the members the generator calls. */
package com.torrazo.hdlwriter;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

public class EntityHdlOptions {

    private final IModuleGenerateFileSets.EFilesetPurpose purpose;

    public EntityHdlOptions(IModuleGenerateFileSets.EFilesetPurpose purpose) {
        this.purpose = purpose;
    }

    public IModuleGenerateFileSets.EFilesetPurpose getPurpose() {
        return purpose;
    }

    public IModuleGenerateHDL.HDLLanguage getLanguage() {
        if (purpose == null) {
            return IModuleGenerateHDL.HDLLanguage.VERILOG;
        }
        return purpose.getHDLLanguage();
    }
}
