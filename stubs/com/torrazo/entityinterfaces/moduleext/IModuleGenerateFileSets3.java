/* Stand-in for the host CAD tool's IModuleGenerateFileSets3 extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFileSetTarget;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

public interface IModuleGenerateFileSets3 {

    interface IGenerationFileSetInfo {
        EFileSetKind getFileSetKind();

        EFileSetTarget getFileSetTarget();

        HDLLanguage getFileSetHDLLanguage();

        String getFileSetName();
    }

    IFileSet2 getFileSetForGeneration(IGenerationFileSetInfo genFileSetInfo, IMessageLogger logger);
}
