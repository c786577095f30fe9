/*
 * Describes one file set of a variation wrapper and, when generate is called, writes wrapper HDL
 * for the given module. ModuleWrapper creates it with the module, fixed name, kind and generation
 * info, and then sets the name and display name. generate adapts the callbacks, chooses the output
 * purpose, and hands both to EntityHDLWriter.writeWrapper.
 */
package com.torrazo.sopc.generator.modules;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityHdlOptions;
import com.torrazo.sopc.generator.FileSetUtils;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.TypeConversionUtils;

/**
 * Variation wrapper fileset
 */
public class VariationWrapperFileSet implements IModuleGenerateFileSets2.IFileSet2 {

    private IModule module;

    private String fixedName;

    private String displayName;

    private IModuleGenerateFileSets2.EFileSetKind kind;

    /**
     * Stays null until setName is called. ModuleWrapper sets it to the kind's constant name.
     */
    private String name;

    /**
     * May be null. generate then derives the purpose from kind instead.
     */
    private IModuleGenerateFileSets3.IGenerationFileSetInfo genInfoProvider;

    public VariationWrapperFileSet(IModule module, String fixedName,
            IModuleGenerateFileSets2.EFileSetKind kind,
            IModuleGenerateFileSets3.IGenerationFileSetInfo genInfoProvider) {
        this.module = module;
        this.fixedName = fixedName;
        this.kind = kind;
        this.genInfoProvider = genInfoProvider;

    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * No attributes are supplied, whatever name is asked for.
     */
    public Object getAttribute(IModuleGenerateFileSets2.IFileSet2.EFilesetAttribute attributeName) {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public IModuleGenerateFileSets2.EFileSetKind getKind() {
        return kind;
    }

    public boolean getUsesHdlParams() {
        return false;
    }

    public String getFixedName() {
        return fixedName;
    }

    /**
     * Failures from the writer are logged rather than thrown, so the caller learns of them only
     * through the logger.
     */
    public void generate(String outputName, IMessageLogger logger,
            IModuleGenerateFileSets2.IGenerateCallbacks2 callbacks) {
        // wrap the generate callbacks
        IGenerateCallbacks generateCallbacks = FileSetUtils.wrap(callbacks);

        // When generation info is present, its purpose takes priority. Otherwise the purpose is
        // converted from kind.
        IModuleGenerateFileSets.EFilesetPurpose purpose;
        // get the purpose from the generation info if available
        if (genInfoProvider != null) {
            purpose = FileSetUtils.getPurposeFromInfoProvider(genInfoProvider);
        } else {
            purpose = TypeConversionUtils.kind2Purpose(kind);
        }

        // create our options
        EntityHdlOptions options = new EntityHdlOptions(purpose);
        // write the wrapper
        try {
            EntityHDLWriter.writeWrapper(outputName, module, options,
                    generateCallbacks, logger, null);
        } catch (Exception e) {
            // Any exception is reported with its toString text as the single format argument, and
            // generate then returns normally.
            MessageUtils.errorF(logger, this, EMessageID.Other,
                    "Error writing variation file: %s", new Object[] { e.toString() });
        }

    }

    public void setName(String name) {
        this.name = name;

    }

    @Override
    public boolean isSimgen() {
        return false;
    }

    @Override
    public boolean isFileOverwriteEnabled() {
        return false;
    }

}
