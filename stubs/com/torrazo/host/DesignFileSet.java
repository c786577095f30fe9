/* Stand-in for the host CAD tool's file set of a component: for one kind, the files it writes through the generator's callbacks, each the entity of the instance (its ports and parameter values) under the name the generator passes in. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IGenerateCallbacks2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.hdlwriter.internal.EntityWriter;
import com.torrazo.hdlwriter.utilities.HdlWriterUtilities;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DesignFileSet implements IFileSet2 {

    private final IModule module;
    private final EFileSetKind kind;
    private final Map<String, EFileKind> files;

    public DesignFileSet(IModule module, EFileSetKind kind, Map<String, EFileKind> files) {
        this.module = module;
        this.kind = kind;
        this.files = files;
    }

    @Override
    public String getName() {
        return kind.name();
    }

    @Override
    public String getDisplayName() {
        return kind.name();
    }

    @Override
    public EFileSetKind getKind() {
        return kind;
    }

    @Override
    public String getFixedName() {
        return null;
    }

    @Override
    public boolean getUsesHdlParams() {
        return false;
    }

    @Override
    public boolean isSimgen() {
        return false;
    }

    @Override
    public boolean isFileOverwriteEnabled() {
        return false;
    }

    @Override
    public Object getAttribute(EFilesetAttribute attributeName) {
        return null;
    }

    @Override
    public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks2 callbacks) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (IParameterDescriptor parameter : module.getParameterDescriptors()) {
            parameters.put(parameter.getName(), module.getValueString(parameter.getName()));
        }
        for (Map.Entry<String, EFileKind> file : files.entrySet()) {
            String path = file.getKey().replace("{name}", outputName);
            boolean vhdl = file.getValue() == EFileKind.VHDL || file.getValue() == EFileKind.VHDL_ENCRYPT;
            String text = EntityWriter.writeEntity(outputName, HdlWriterUtilities.getPorts(module), parameters,
                    Collections.<EntityWriter.Instance>emptyList(), vhdl ? HDLLanguage.VHDL : HDLLanguage.VERILOG, null);
            try {
                EntityWriter.writeText(callbacks.getOutputStream(path, file.getValue(), null), text);
            } catch (IOException e) {
                MessageUtils.errorF(logger, module, EMessageID.GenerationRelated, "Could not write %s: %s", path, e.getMessage());
            }
        }
    }
}
