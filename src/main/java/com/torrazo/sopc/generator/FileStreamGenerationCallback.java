/*
 * Writes generated files straight to disk under a base directory, in a subdirectory that the name
 * wrangler picks for each module, and answers the generator's submodule and configuration queries.
 * Each opened file gets a TSGFileInfo. That info is kept both in a path-keyed map and in a deque
 * whose order becomes the reported file list. setActiveModule must be called before the
 * module-less getOutputStream, registerConfiguration, getConfigurationName or
 * getFixedCoreLibraryName, because those read the active module and info. Reopening a path appends
 * to the file unless overwrite mode or a configuration attribute forces a fresh file.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileAttribute;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IEntityFileInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileAttributes;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IInstantiationInfo2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3.IGenerationFileSetInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IVariationWrapper;
import com.torrazo.sopc.generator.FileSetUtils.InstantiationInfo;
import com.torrazo.sopc.generator.naming.INameWrangler;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileStreamGenerationCallback  implements IModuleGenerateFileSets2.IGenerateCallbacks2,
        IModuleGenerateFileSets2.IGenerateConfigurationCallback {
    /**
     * Holds the latest info for each output path, keyed by the path built from the base directory,
     * the module directory and the file path; whether a reopen appends depends on these keys.
     */
    private final Map<String, IEntityFileInfo> generatedFiles;
    /**
     * Holds the same infos in reporting order: files opened for an explicit module sit at the
     * front and the rest at the back, with each path appearing once.
     */
    private final Deque<IEntityFileInfo> fileInfos;
    private final INameWrangler wrangler;
    private final IGenerationFileSetInfo fileinfo;
    private final IMessageLogger logger;
    private final File baseDirectory;
    private IModule activeModule;
    private TSGGenerationInfo activeInfo;
    private boolean fileOverwriteEnabled;

    public FileStreamGenerationCallback(final INameWrangler wrangler, IGenerationFileSetInfo fileinfo,
                                        final IMessageLogger logger, File baseDirectory) {
        super();
        this.wrangler = wrangler;
        this.fileinfo = fileinfo;
        this.logger = logger;
        this.generatedFiles = new HashMap<String, IEntityFileInfo>();
        this.fileInfos = new ArrayDeque<IEntityFileInfo>();
        this.baseDirectory = baseDirectory;
        this.fileOverwriteEnabled = false;
    }
    
    public void setActiveModule(IModule module, TSGGenerationInfo info){
        this.activeModule = module;
        this.activeInfo = info;
    }

    /**
     * Enable or disable overwrite mode. When false (the default) files are
     * appended to when they are opened repeatedly. When true each open
     * creates a new file.
     */
    public void setActiveOverwriteMode(boolean fileOverwriteEnabled) {
        this.fileOverwriteEnabled = fileOverwriteEnabled;
    }

    public void clearFileList() {
        this.generatedFiles.clear();
        this.fileInfos.clear();
    }
    
    @Override
    public OutputStream getOutputStream(String filePath, EFileKind kind, IFileAttributes attributes) {
        return getOutputStream(filePath,activeModule,false, kind, attributes);
    }

    @Override
    public OutputStream getOutputStream(String filePath, IModule module, EFileKind kind, IFileAttributes attributes) {
        return getOutputStream(filePath,module,true, kind, attributes);
    }

    /**
     * Shared body of both overloads. isPackageFile is true only for the overload that names a
     * module, and it controls both the deque position and how the library name is recorded.
     */
    private OutputStream getOutputStream(String filePath, IModule module, boolean isPackageFile, EFileKind kind, IFileAttributes attributes) {
        File directory = new File(baseDirectory, wrangler.getDirectoryPath(module));
        File outputFile = new File(directory,filePath);

        // A failure to create parent directories is only logged; the open below is still tried and
        // reports its own error.
        try {
            Files.createParentDirs(outputFile);
        } catch (IOException e) {
            MessageUtils.errorF(this.logger, this, EMessageID.GenerationRelated, GenerationMsgs.COULD_NOT_WRITE_FILE,
                    outputFile.getPath());
        }

        boolean append = true;
        List<EFileAttribute> boolAttributes = (attributes == null) ? Collections.<EFileAttribute>emptyList() :
                attributes.getBooleanAttributes();
        // Appends only when overwrite is off, the path was opened before, and neither
        // configuration attribute is set. For example, a file opened twice with null attributes
        // and overwrite off is truncated on the first open and appended to on the second.
        if (fileOverwriteEnabled || !generatedFiles.containsKey(outputFile.getPath())
                || boolAttributes.contains(EFileAttribute.CONTAINS_INLINE_CONFIGURATION)
                || boolAttributes.contains(EFileAttribute.IS_CONFIGURATION_PACKAGE)) {
            append = false;
        }

        TSGFileInfo efi = new TSGFileInfo(outputFile.getPath());
        efi.setKind(kind);
        efi.setAttributes(attributes);
        efi.setLibraryName(wrangler.getLibraryPath(module),isPackageFile);
        // put returns the info this path had before, or null the first time. Removing that old
        // entry from the deque keeps one entry per path, so a reopened file is moved to the front
        // or back instead of being listed twice.
        fileInfos.remove(generatedFiles.put(outputFile.getPath(), efi));
        if (isPackageFile) {
            fileInfos.addFirst(efi);
        } else {
            fileInfos.addLast(efi);
        }

        MessageUtils.debugF(logger, this, EMessageID.GenerationRelated, GenerationMsgs.WRITING_FILE,
                outputFile.getAbsolutePath());
        try {
            return getDestinationStream(outputFile, append);
        } catch (FileNotFoundException e) {
            MessageUtils.errorF(this.logger, this, EMessageID.GenerationRelated, GenerationMsgs.COULD_NOT_WRITE_FILE,
                    outputFile.getPath());
        }
        // When the file cannot be opened, the error is logged and a stream that discards every
        // byte is returned, so callers get a usable stream and their writes are silently dropped.
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
            }
        };
    }

    /**
     * Opening hook that subclasses can override to send output somewhere other than a
     * FileOutputStream.
     */
    protected OutputStream getDestinationStream(File destination, boolean append) throws FileNotFoundException {
        return new FileOutputStream(destination, append);
    }

    /**
     * Returns a copy in recorded order: explicit-module files first, with the most recently opened
     * first, then the others in the order they were opened.
     */
    public List<IEntityFileInfo> getGeneratedFileInfos() {
        return new ArrayList<IEntityFileInfo>(fileInfos);
    }

    /**
     * Return filler submodule instantiation info
     */
    @Override
    public IInstantiationInfo2 generateSubmodule(IModule module) {
        // Picks the module's best file set for this generation's file-set info. When none is
        // found, usesHdlParams stays false and the HDL language stays null; the configuration name
        // is always passed as null.
        IFileSet2 submoduleFileSet = FileSetUtils.getBestFileSetWithLog(module, null, this.fileinfo, null);

        boolean usesHdlParams = false;
        if (submoduleFileSet != null) {
            usesHdlParams = submoduleFileSet.getUsesHdlParams();
        }
        String configName = null;
        HDLLanguage language = null;
        if (submoduleFileSet != null) {
            language = submoduleFileSet.getKind().getHDLLanguage();
        }
        return new InstantiationInfo(wrangler.getGeneratedName(module),
                wrangler.getLibraryPath(module), usesHdlParams,language,configName);
    }

    public String getSubmoduleInstanceName(IModule module) {
        return wrangler.getGeneratedName(module);
    }

    /**
     * Always asks the generator for configurations, whereas GenerateCallbacks answers false.
     */
    @Override
    public boolean isRequireConfigurations() {
        return true;
    }

    @Override
    public boolean isSynthesis() {
        return (EFileSetKind.QUARTUS_SYNTH == this.fileinfo.getFileSetKind());
    }

    @Override
    public String registerConfiguration(String configurationName) {
        // Passes the name to the active generation info and returns whatever its
        // setConfigurationName returns, so setActiveModule must have been called first.
        return this.activeInfo.setConfigurationName(configurationName);
    }

    @Override
    public String getFixedCoreLibraryName() {
        // A library name comes back only when the wrangler reports a fixed name for the active
        // module and the module does not keep its variation wrapper with its parent; every other
        // case gives null.
        if (wrangler.isFixedName(activeModule)) {
            if (!isAddHdlInstanceWrapper(activeModule)) {
                return wrangler.getLibraryPath(activeModule);
            }
        }
        return null;
    }

    public String getConfigurationName() {
        return this.activeInfo.getConfigurationName();
    }

    /**
     * True only when the module has an IVariationWrapper extension whose isKeepWithParent is set;
     * a missing extension counts as false.
     */
    private boolean isAddHdlInstanceWrapper(IModule requestor) {
        // some modules will want to use a wrapper to provide a HDL instance declaration.
        final IVariationWrapper wrapper = requestor.getExtension(IVariationWrapper.class);
        if ((wrapper != null) && wrapper.isKeepWithParent()) {
            return true;
        }
        return false;
    }

    /**
     * Looks up by the full output path string that getOutputStream recorded, not by the relative
     * path the caller passed in.
     */
    public IEntityFileInfo getGeneratedFileInfo(String path) {
        return generatedFiles.get(path);
    }
}
