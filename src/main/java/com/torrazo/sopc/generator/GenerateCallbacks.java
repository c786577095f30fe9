/*
 * Collects one entity's generated files in memory and records which submodules it instantiates.
 * Each getOutputStream call registers an info under the caller's relative path and returns a
 * buffering stream. Closing that stream stores the bytes in the info and, when an output directory
 * is set and writing is enabled, makes sure the file's directory exists. generateSubmodule
 * resolves a child's instance name through InstancesAndNames, records the child on both the parent
 * info and the triggered-children list, and returns its instantiation info. The module-specific
 * output and configuration callbacks answer null or false.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IEntityFileInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileAttributes;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IInstantiationInfo2;
import com.torrazo.sopc.generator.FileSetUtils.InstantiationInfo;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.Utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This allows both:
 * <ol>
 * <li> Recording of whether a sub-module has any generated files at all in the
 * system generation and
 *   
 * <li> The instantiation string for a sub-module (if it has any generated files
 * at all in the system generation).
 * </ol>
 */
public class GenerateCallbacks implements IModuleGenerateFileSets2.IGenerateCallbacks2 {
    private EFileSetKind kind;
    private EntityGenerationInfo egr;
    private IMessageLogger logger;
    private InstancesAndNames ian;
    private List<EntityGenerationInfo> triggeredChildren;
    /**
     * Keyed by the relative path passed to getOutputStream. The map keeps insertion order, so a
     * path written again replaces its info but keeps its first position in getGeneratedFileInfos.
     */
    private Map<String, IEntityFileInfo>  generatedFiles;
    /**
     * Streams handed out and not yet closed; closing a stream removes it from this list.
     */
    private List<OutputStream> openStreams;
    private String outputDirectory;
    /**
     * Parent of the entity's path-and-name, put in front of every file path; it is computed from
     * an empty string when there is no entity info or no path.
     */
    private String subDirectory;
    /**
     * Defaults to true in the constructor, and only decides whether directories are created when a
     * stream closes.
     */
    private boolean writeFiles;

    public String getOutputDirectory() {
        return this.outputDirectory;
    }
    
    public void setWriteFiles(boolean writeFiles) {
        this.writeFiles = writeFiles;
    }
    
    protected List<EntityGenerationInfo> getTriggeredChildren() {
        return triggeredChildren;
    }

    public List<IEntityFileInfo> getGeneratedFileInfos() {
        return new ArrayList(generatedFiles.values());
    }

    public IEntityFileInfo getGeneratedFileInfo(String path) {
        return generatedFiles.get(path);
    }

    /**
     * The directory goes through the AltFile absolute-path, trailing-slash and directory helpers
     * before it is stored. Only files opened afterwards are placed under it; earlier infos keep
     * their old path.
     */
    public void setOutputDirectory(String outputDirectory, boolean writeFiles) {
        outputDirectory = AltFile.getAbsolutePath(outputDirectory);
        outputDirectory = AltFile.ensureDirectorySlash(outputDirectory);
        outputDirectory = AltFile.getDirectory(outputDirectory);
        this.outputDirectory = outputDirectory;
        this.writeFiles = writeFiles;
    }
    
    public GenerateCallbacks(EFileSetKind kind,
                             EntityGenerationInfo egr,
                             InstancesAndNames ian,
                             IMessageLogger logger) {
        this.kind = kind;
        this.egr = egr;
        
        String pathAndName = null;
        if (this.egr != null) {
            pathAndName = this.egr.getPathAndName();
        }
        if (pathAndName == null) {
            pathAndName = "";
        }        
        this.subDirectory = AltFile.getParent(pathAndName);
        this.ian = ian;
        this.logger = logger;
        openStreams = new ArrayList();
        generatedFiles = new LinkedHashMap();
        triggeredChildren = new ArrayList();
        writeFiles = true;
    }

    /**
     * Iterates over a copy because each close removes the stream from openStreams, which would
     * otherwise change during the loop. Close errors are ignored so that every stream is tried.
     */
    protected void closeForgottenStreams() {
        ArrayList<OutputStream> copy = new ArrayList(openStreams);
        for (OutputStream os : copy) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }
    
    @Override
    public IInstantiationInfo2 generateSubmodule(IModule module) {
        // Resolved with this entity as the parent; the debug message below is logged only when the
        // returned info already has a path.
        EntityGenerationInfo egi = ian.getInstanceName(egr, module, true, kind, null);
         IFileSet2 submoduleFileSet = FileSetUtils.getBestFileSetWithLog(module, null, this.kind, null);
        
        String resultPath = egi.getPathAndName();
        if (resultPath != null) {
            IModule parentModule = egr.getModule();
            String ecName = module.getElementClass().getName();
            MessageUtils.debugF(logger, parentModule, EMessageID.GenerationRelated, UtilMsgs.INSTANTIATING_REUSE, 
                    parentModule.getName(), ecName, resultPath); 
        }
        // The child is recorded in two places: in triggeredChildren for this callback and on the
        // parent info under the module's name.
        triggeredChildren.add(egi);
        egr.addChild(egi, module.getName());
        String resultName = egi.getName();
        boolean usesHdlParams = false;
        if (submoduleFileSet != null) {
            usesHdlParams = submoduleFileSet.getUsesHdlParams();
        }
        // usesHdlParams is false when no file set is found. Unlike FileStreamGenerationCallback,
        // no HDL language or configuration name is passed.
        return new InstantiationInfo(resultName, 
                                                         egi.getLibraryInfo().getLibraryName(),
                                                         usesHdlParams);
    }

    /**
     * Buffers every written byte in memory; nothing is written to disk by this stream.
     */
    private class GenerateCallbacksOutputStream extends OutputStream {
        EntityFileInfo efi;
        private Bytes bu;
        private GenerateCallbacksOutputStream(EntityFileInfo efi) {
            super();
            this.efi =  efi;
            this.bu = new Bytes();
        }

        @Override
        public void write(int b) throws IOException {
            bu.append((byte)b);
        }

        @Override
        public void close() throws IOException {
            // The membership check makes a second close a no-op, so the contents are stored only
            // once.
            if (openStreams.contains(this)) {
                openStreams.remove(this);
                efi.setContents(bu.getBytes());
                String outDir = GenerateCallbacks.this.outputDirectory;
                // Only the file's directory is ensured here; the buffered bytes stay in the info.
                if ((outDir != null) && GenerateCallbacks.this.writeFiles) {
                    String dir = AltFile.getDirectory(efi.getPath());
                    AltFile.ensureDirectory(dir);
                }
                super.close();
            }
        }
        
    }
    
    @Override
    public OutputStream getOutputStream(String filePath, EFileKind fileKind, IFileAttributes attributes) {
        FileType type = null;
        if (fileKind != null) {
            // Maps the file kind to the matching FileType; a null kind leaves the type null.
            type = Utilities.valueOf(FileType.class, fileKind);
        }
        // Plain string concatenation, so no separator is inserted between the subdirectory and the
        // file path.
        String fullPath = subDirectory + filePath;
        if (outputDirectory != null) {
            fullPath = AltFile.append(outputDirectory, fullPath);
        }
        SellafieldFileInfo efi = new SellafieldFileInfo(fullPath, null, null, type);
        efi.setKind(fileKind);
        efi.setAttributes(attributes);
        if ((egr != null) && (egr.getLibraryInfo() != null)) {
            efi.setLibraryName(egr.getLibraryInfo().getLibraryName());
        }
        // Keyed by the caller's relative path rather than the full path, so getGeneratedFileInfo
        // expects the relative form.
        generatedFiles.put(filePath, efi);
        OutputStream result = new GenerateCallbacksOutputStream(efi);
        openStreams.add(result);
        return result;
    }

    public String getSubmoduleInstanceName(IModule module) {
        // Same lookup as generateSubmodule, but the child is not added to triggeredChildren or to
        // the parent info.
        EntityGenerationInfo egi = ian.getInstanceName(egr, module, true, kind, null);
        return egi.getName();
    }

    @Override
    public boolean isRequireConfigurations() {
        return false;
    }

    @Override
    public OutputStream getOutputStream(String filePath, IModule module, EFileKind kind, IFileAttributes attributes) {
        // Files for another module are not handled here; callers get null instead of a stream.
        return null;
    }

    @Override
    public boolean isSynthesis() {
        return false;
    }

    @Override
    public String registerConfiguration(String configurationName) {
        return null;
    }

    @Override
    public String getFixedCoreLibraryName() {
        return null;
    }
    
}
