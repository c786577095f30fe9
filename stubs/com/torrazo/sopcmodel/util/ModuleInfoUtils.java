/* Stand-in for the host CAD tool's module information helpers: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;

public class ModuleInfoUtils {

    public static String getModuleFixedHdlName(IModule module, IModuleGenerateFileSets2.EFileSetKind kind) {
        if (module == null) {
            return null;
        }
        IGetFixedHdlName fixedHdlName = module.getExtension(IGetFixedHdlName.class);
        if (fixedHdlName == null) {
            return null;
        }
        return fixedHdlName.getFixedHdlName();
    }

    public static boolean isLiveModuleWithoutFixedNameUsage(IModule module) {
        return false;
    }

    public static boolean isUndocumentedSimgenProducer(IModule module, IModuleGenerateFileSets.EFilesetPurpose purpose) {
        return false;
    }

    public static boolean isUndocumentedSimgenProducer(IModule module, IModuleGenerateFileSets2.EFileSetKind kind) {
        return false;
    }

    public static boolean moduleCanBeReducedToWiresOrConstants(IModule module) {
        return false;
    }
}
