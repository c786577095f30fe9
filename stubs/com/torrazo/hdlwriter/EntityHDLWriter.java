/* Stand-in for the host CAD tool's HDL writer front end: only the members the generator calls. */
package com.torrazo.hdlwriter;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.hdlwriter.internal.EntityWriter;

import java.io.IOException;
import java.io.OutputStream;

public final class EntityHDLWriter {

    private EntityHDLWriter() {
    }

    public static void writeWrapper(String outputName, IModule module, EntityHdlOptions options, IGenerateCallbacks gc,
            IMessageLogger logger, String extension) throws EntityWritingException, IOException {
        if (module == null) {
            throw new EntityWritingException("No module to wrap as " + outputName);
        }
        HDLLanguage language = options.getLanguage();
        FileType fileType = EntityWriter.getFileType(language);
        IGenerateCallbacks.IInstantiationInfo info = gc.triggerChildInstantiation(module, fileType);
        if (info == null) {
            throw new EntityWritingException("No instantiation information for " + module.getName());
        }
        String fileName = EntityWriter.getFileName(outputName, language);
        OutputStream os = gc.getOutputStream(fileName, fileType, null);
        if (os == null) {
            throw new EntityWritingException("No output stream for " + fileName);
        }
        WrapperGenerator.generateWrapperWithExternalParameters(os, module, info.getChildModuleName(), outputName,
                options.getPurpose(), extension, logger);
    }
}
