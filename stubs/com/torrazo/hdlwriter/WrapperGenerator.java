/* Stand-in for the host CAD tool's HDL wrapper generator: only the members the generator calls. */
package com.torrazo.hdlwriter;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.hdlwriter.internal.EntityWriter;
import com.torrazo.hdlwriter.internal.ModifiedModule;
import com.torrazo.hdlwriter.utilities.HdlWriterUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class WrapperGenerator {

    private WrapperGenerator() {
    }

    public static IModule generateWrapper(OutputStream os, IModule module, String wrapperName, String wrappeeName,
            IModuleGenerateFileSets.EFilesetPurpose purpose, String extension, IMessageLogger logger) {
        return writeWrapper(os, module, wrapperName, wrappeeName, purpose, extension, false, false);
    }

    public static IModule generateWrapperWithParameterPassthrough(OutputStream os, IModule module, String wrapperName,
            String wrappeeName, IModuleGenerateFileSets.EFilesetPurpose purpose, String extension, IMessageLogger logger) {
        return writeWrapper(os, module, wrapperName, wrappeeName, purpose, extension, true, true);
    }

    public static IModule generateWrapperWithExternalParameters(OutputStream os, IModule module, String wrappeeName,
            String wrapperName, IModuleGenerateFileSets.EFilesetPurpose purpose, String extension, IMessageLogger logger) {
        return writeWrapper(os, module, wrapperName, wrappeeName, purpose, extension, false, true);
    }

    private static IModule writeWrapper(OutputStream os, IModule module, String wrapperName, String wrappeeName,
            IModuleGenerateFileSets.EFilesetPurpose purpose, String extension, boolean declareParameters, boolean passParameters) {
        HDLLanguage language = purpose == null ? HDLLanguage.VERILOG : purpose.getHDLLanguage();
        List<IPort> ports = HdlWriterUtilities.getPorts(module);
        Map<String, String> parameters = HdlWriterUtilities.getHdlParameters(module);

        EntityWriter.Instance instance = new EntityWriter.Instance(wrappeeName, module.getName(), ports);
        if (passParameters) {
            instance.getParameters().putAll(parameters);
            instance.setPassThrough(declareParameters);
        }
        for (IPort port : ports) {
            instance.getPortMap().put(port.getName(), port.getName());
        }
        Map<String, String> wrapperParameters = declareParameters ? parameters : Collections.<String, String>emptyMap();
        String text = EntityWriter.writeEntity(wrapperName, ports, wrapperParameters, Collections.singletonList(instance),
                language, extension);
        if (os != null) {
            try {
                EntityWriter.writeText(os, text);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        IModule wrapper = ModifiedModule.create(module, EnumSet.noneOf(ModifiedModule.Change.class));
        wrapper.setName(wrapperName);
        return wrapper;
    }
}
