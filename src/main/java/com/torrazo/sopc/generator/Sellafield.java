package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IEntityFileInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IEntityFileInfo.EWriteResult;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3.IGenerationFileSetInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.hdlwriter.WrapperGenerator;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.ISystemGenerator;
import com.torrazo.sopcmodel.transforms.interfaces.ISubmoduleTransform;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;

/**
 * The Sellafield generates HDL descriptions of an SOPC Builder
 * module. The generated files may contain additional instance(s)
 * requested by the generated HDL for the operation of the module in
 * context.
 */
public class Sellafield implements ISystemGenerator
{
    /** The module to generate. */
    private IModule module;

    /** Fileset for module, or null for "Best". */
    private IFileSet2 fileSet;

    /** Info about desired output fileset. */
    private IGenerationFileSetInfo genFileSetInfo;

    /** Used to produce names and paths for components. */
    private String namingPattern = "%c/%c_%C";

    /** Name of the top-level output module; the module's own name is used when blank.*/
    private String outputModuleName;
    
    /** Path when writing to disk: prepended to generated file names. */
    private String outputDirectory;

    /** If set, the getResultGenerateFileContents entry will be filled.*/
    private boolean keepGeneratedFileContents;

    /** Force a top-level wrapper in this language using WrapperGenerator where possible. */
    private HDLLanguage forceTopWrapper;

    /** Fixed name demanded by the fileset, if any; used when naming the wrapped module.*/
    private String fixedName;

    /** The results of the generation. Filled in only if {@link #keepGeneratedFileContents}.*/
    private Map<String, String> generatedFileContents;

    /** The results of the generation: all the entities generated. */
    private List<EntityGenerationInfo> resultGeneratedEntityInfos = new ArrayList<EntityGenerationInfo>();

    /** The results of the generation: all the files written, or rather the 
     * {@link IEntityFileInfo}'s for the files. */
    private List<IEntityFileInfo> resultGeneratedFileInfos = new ArrayList<IEntityFileInfo>();

    /** if false, don't write files.*/
    private boolean writeFiles = true;

    /** Component kind counts already in use, handed to the instance naming.*/
    private Map<String, Integer> existingComponentKindCounts;

    /** if set, we need to make wrapper module which passes through parameters.*/
    private boolean writeTopLevelParameters;

    public static Sellafield create()
    {
        return new Sellafield();
    }

    /**
     * Volatile so that pleaseStop() from another thread is seen by the generation loop.
     */
    private volatile boolean askedToStop = false;

    /** Use create() to get one -- constructor is not public. */
    private Sellafield()
    {
        super();
        writeFiles = true;
        askedToStop = false;
        writeTopLevelParameters = false;
        forceTopWrapper = null;
    }

    public IModule getModule()
    {
        return module;
    }

    public void setModule(IModule module)
    {
        this.module = module;
    }

    /** The default should be good.
     * @param namingPattern {@link #namingPattern} */
    public void setSubmoduleNamingPattern(String namingPattern)
    {
        this.namingPattern = namingPattern;
    }

    public String getNamingPattern()
    {
        return namingPattern;
    }

    public String getOutputModuleName()
    {
        return outputModuleName;
    }

    public void setOutputModuleName(String outputModuleName)
    {
        this.outputModuleName = outputModuleName;
    }

    public String getOutputDirectory()
    {
        return outputDirectory;
    }

    /** 
     * @param dir output directory; a trailing "/" is added and the path made absolute
     * @see #outputDirectory
     */
    public void setOutputDirectory(String dir)
    {
        // The trailing slash is added before the path is made absolute.
        dir = AltFile.ensureTrailingSlash(dir);
        dir = AltFile.getAbsolutePath(dir);
        outputDirectory = dir;
    }

    public boolean isKeepGeneratedFileContents()
    {
        return keepGeneratedFileContents;
    }

    public void setKeepGeneratedFileContents(boolean keepGeneratedFileContents)
    {
        this.keepGeneratedFileContents = keepGeneratedFileContents;
    }

    public boolean moduleNeedsWrapper()
    {
        // Needs genFileSetInfo set, since getKind() reads it.
        return GeneratorUtils.moduleNeedsWrapper(module, forceTopWrapper, outputModuleName, getKind(), false);
    }
    
    private EFileSetKind getKind()
    {
        // Throws NullPointerException if no generation fileset info has been set or derived.
        return genFileSetInfo.getFileSetKind();
    }

    /**
     * Generates the module specified on {@link #setModule(IModule)}, as well
     * as any child modules requested during its generation.
     * Generation stops once an entity logs errors or {@link #pleaseStop()} is called.
     * Most outputs are fetched with separate calls.
     */
    public void generate(IMessageLogger logger)
    {
        // Reset on every run, so a stop request or error from an earlier run does not abort this
        // one; a pleaseStop() made before generate() starts is discarded.
        askedToStop = false;
        if(!GeneratorUtils.checkGeneratorProperties(module, this, logger))
            return;
        if(genFileSetInfo==null || genFileSetInfo.getFileSetKind()==null)
            genFileSetInfo = new GenerationFileSetInfo(fileSet.getKind());
        // Computed before buildWrapper, which uses it when renaming the wrapped module.
        fixedName = GeneratorUtils.checkFileSetFixedName(fileSet);

        InstancesAndNames ian = new InstancesAndNames(namingPattern);
        if(existingComponentKindCounts!=null)
            ian.setComponentKindCounts(existingComponentKindCounts);
        
        // regardless of writeFiles: if we're keeping files' contents, provide a HashMap for it:
        if(keepGeneratedFileContents)
            generatedFileContents = new HashMap<String, String>();

        String name = getOutputModuleName();
        if(module!=null)
        {
            IElementClass<?> ec = module.getElementClass();
            String ecName = ec.getName();
            MessageUtils.infoF(logger, module, EMessageID.GenerationRelated, UtilMsgs.STARTING_GENERATION, ecName, name, getKind());
        }
        
        // Name fallback order: the output module name, then the module's name, then its element
        // class name.
        String pathAndName = outputModuleName;
        if(AltString.isBlank(pathAndName))
            pathAndName = module.getName();
        if(AltString.isBlank(pathAndName))
            pathAndName = module.getElementClass().getName();

        // Describe the top module as an EntityGenerationInfo, with a wrapper as parent if needed.
        Queue<IGenerationInfo> q = new LinkedList<IGenerationInfo>();
        EntityGenerationInfo egr = EntityGenerationInfo.create(pathAndName, null, module, fileSet, getKind());
        if(moduleNeedsWrapper())
            egr = buildWrapper(logger, ian, egr);
        // Only REQUESTED entries are generated; the loop skips any other state.
        egr.state = EntityGenerationInfo.EEgiState.REQUESTED;
        egr.updateReuseKeys();
        // The cache may hand back a different EGI; whichever is returned is the one queued,
        // recorded and registered below, so the reuse keys must be current before this lookup.
        egr = ian.maybeUseFromCacheInstead(egr);
        q.add(egr);
        // All the new EGI's need to be added to the results.
        newEntityGenerationInfo(egr);
        // The wrapper, when present, records the wrapped module as its child under the module's
        // name.
        if(egr.parent!=null)
            egr.parent.addChild(egr, egr.getModule().getName());
        
        // Registered so later requests for the same instance can reuse it.
        ian.addKnownInstance(egr); // lets later requests reuse this instance
        
        while(q.size()>0)
        {
            // Checked at the top of each pass. The number of entities still queued is reported and
            // dropped, while entities already generated keep their results.
            if(askedToStop)
            {
                int size = q.size();
                MessageUtils.errorF(logger, this, EMessageID.GenerationRelated, UtilMsgs.STOPPED, size);
                q.clear();
                break;
            }
            EntityGenerationInfo egr1 = (EntityGenerationInfo) q.poll();
            if(egr1.state!=EntityGenerationInfo.EEgiState.REQUESTED)
                continue;
            // A separate logger per entity, teed to the caller's, so its messages are stored on
            // the EGI and its error count covers this entity only.
            MessageLogger egrLogger = MessageLogger.create();
            egrLogger.setTeeLogger(logger);
            // marked as generated up front so it is never tried again
            egr1.state = EntityGenerationInfo.EEgiState.GENERATED;
            IModule module2 = egr1.getModule();
            String elementClassName = module2.getElementClass().getName();
            MessageUtils.debugF(egrLogger, module, EMessageID.GenerationRelated, "queue size: %d starting:%s \"%s\"", q.size(), elementClassName, egr1.getPathAndName());
            
            IFileSet2 fileSet = egr1.fileSet;
            // The best fileset is chosen per entity and may be null, in which case nothing is
            // generated for it.
            fileSet = FileSetUtils.getBestFileSetWithLog(module2, fileSet, genFileSetInfo, egrLogger);
            egr1.setFileSet(fileSet);
            GenerateCallbacks gc = new GenerateCallbacks(getKind(), egr1, ian, egrLogger);
            gc.setOutputDirectory(outputDirectory, writeFiles);
            if(fileSet!=null)
            {
                String simpleName = egr1.getName();
                
                // The transform name must be set before generate(), and the transformed module is
                // read only after it.
                if(fileSet instanceof ISubmoduleTransform)
                    ((ISubmoduleTransform) fileSet).setTransformName(FileSetUtils.AVALON_TRANSFORM_NAME);
                fileSet.generate( simpleName, egrLogger, gc);
                // Runs before the files are reported below, so streams the fileset left open are
                // closed first.
                gc.closeForgottenStreams();
                IModule transformedModule = null;
                if(fileSet instanceof ISubmoduleTransform)
                    transformedModule = ((ISubmoduleTransform)fileSet).getTransformedModule();
                egr1.setTransformedModule(transformedModule);
    
                // queue the children requested during generation and add them to the results.
                List<EntityGenerationInfo> triggeredChildren = gc.getTriggeredChildren();
                // Children go to the back of the queue, so entities are generated breadth-first.
                for(EntityGenerationInfo triggeredChild : triggeredChildren)
                {
                    q.add(triggeredChild); 
                    newEntityGenerationInfo(triggeredChild);
                }
                
                // Report like a normal instantiation when the parent module is known.
                if(egr1.parent != null && egr1.parent.getModule()!=null)
                    MessageUtils.infoF(egrLogger, module2, EMessageID.GenerationRelated, UtilMsgs.INSTANTIATED_ONE, egr1.parent.getModule().getName(), 
                            module2.getElementClass().getName(), module2.getName());
            
            } // fileSet!=null:  did it for this module
    
            // Runs even when no fileset was found; the files are then only those the callbacks
            // hold.
            reportAndSaveGeneratedFiles(egrLogger, egr1, gc);
            
            // The entity's messages are replaced, not appended to.
            egr1.clearMessages();
            for(IMessage m : egrLogger.getMessages())
                egr1.addMessage(m);
            // Any error in this entity stops the rest of the queue on the next pass; this entity's
            // files are already saved.
            if(egrLogger.getErrorCount()>0)
                askedToStop = true;
        } // while(some to generate)
        // The count includes the wrapper and every child entity.
        int entityCount = resultGeneratedEntityInfos.size();
        MessageUtils.infoF(logger, module, EMessageID.GenerationRelated, UtilMsgs.FINISHED_GENERATION, name, entityCount, resultGeneratedFileInfos.size());
    }

    /** Build a wrapper for the module in egr and return the renamed EGI
     * for the wrapped module, with the wrapper's EGI as its parent.
     * @param egr the entity to be wrapped
     * @return EGI of the wrapped module. */
    private EntityGenerationInfo buildWrapper(IMessageLogger logger, InstancesAndNames ian, EntityGenerationInfo egr)
    {
        // Marked EXPLICIT, so the wrapper entry itself is never generated by the queue.
        egr.setState(EntityGenerationInfo.EEgiState.EXPLICIT);
        String wrapperName = egr.getName();
        // The wrapper keeps the original name and is registered under it first, so the new name
        // chosen for the wrapped module cannot collide with it.
        ian.addKnownInstance(egr);
        // Returns a new EGI for the same module under a freshly chosen name.
        egr = ian.getInstanceName(null, egr.getModule(), true, getKind(), fixedName); // the wrapped module gets a new name
        String wrappeeName = egr.getName();
        IModuleGenerateFileSets.EFilesetPurpose wrapperPurpose = determineWrapperPurpose();
        
        String wrapperFileName;
        EFileKind fileType;
        // Any language other than Verilog gives a VHDL file: output name "top" yields "top.v" or
        // "top.vhd".
        if(wrapperPurpose.getHDLLanguage()==HDLLanguage.VERILOG)
        {
            wrapperFileName = wrapperName + ".v";
            fileType = EFileKind.VERILOG;
        }
        else
        {
            wrapperFileName = wrapperName + ".vhd";
            fileType = EFileKind.VHDL;
        }
        GenerateCallbacks gc = new GenerateCallbacks(getKind(), null, ian, logger);
        gc.setOutputDirectory(outputDirectory, writeFiles);
        OutputStream os = gc.getOutputStream(wrapperFileName, fileType, null);

        // while the wrapper is written, keep the module's name from clashing with the wrapper's name.
        String originalModuleName = module.getName();
        // When the module's own name equals the wrapper's name, it is renamed with "_inst" while
        // the wrapper is written (e.g. "cpu" becomes "cpu_inst") and restored right after, so the
        // wrapper and the wrapped instance never share a name.
        boolean outputNameIsModuleName = AltString.equals(originalModuleName, wrapperName);
        if(outputNameIsModuleName)
            module.setName(originalModuleName + "_inst");
        IModule wrapperModule = null;
        if(writeTopLevelParameters)
        {
            wrapperModule = WrapperGenerator.generateWrapperWithParameterPassthrough(os, module, wrapperName, wrappeeName, wrapperPurpose, "", logger);
        }
        else
        {
            wrapperModule = WrapperGenerator.generateWrapper(os, module, wrapperName, wrappeeName, wrapperPurpose, "", logger);
        }
        if(outputNameIsModuleName)
            module.setName(originalModuleName);
        
        // The wrapper's EGI is never queued, so the loop never generates it; its files are
        // reported here directly.
        EntityGenerationInfo wii = EntityGenerationInfo.create(wrapperName, null, wrapperModule, getKind());
        egr.parent = wii;
        newEntityGenerationInfo(wii);
        reportAndSaveGeneratedFiles(logger, wii, gc);
        return egr;
    }

    /** Returns purpose of a wrapper for modules like us.
     * @return purpose for wrapper of us. */
    private IModuleGenerateFileSets.EFilesetPurpose determineWrapperPurpose()
    {
        EFilesetPurpose wrapperPurpose;
        // The kind decides simulation versus synthesis; forceTopWrapper only switches the
        // language. With no forced language, simulation kinds keep their own language and every
        // other kind gets Verilog.
        switch(getKind())
        {
            case SIM_VERILOG:
                if(forceTopWrapper==HDLLanguage.VHDL)
                    wrapperPurpose = EFilesetPurpose.SIM_VHDL;
                else
                    wrapperPurpose = EFilesetPurpose.SIM_VERILOG;
                break;
            case SIM_VHDL:
                if(forceTopWrapper==HDLLanguage.VERILOG)
                    wrapperPurpose = EFilesetPurpose.SIM_VERILOG;
                else
                    wrapperPurpose = EFilesetPurpose.SIM_VHDL;
                break;
            default:
                if(forceTopWrapper==HDLLanguage.VHDL)
                    wrapperPurpose = EFilesetPurpose.SYNTH_VHDL;
                else
                    wrapperPurpose = EFilesetPurpose.SYNTH_VERILOG;
                break;
        }
        return wrapperPurpose;
    }

    public void setExistingComponentKindCounts(Map<String, Integer> componentKindCounts)
    {
        existingComponentKindCounts = componentKindCounts;
    }

    /**
     * Matches on the file name alone, in any directory; callers compare full paths themselves.
     */
    private List<IEntityFileInfo> findFilesWithName(String name)
    {
        List<IEntityFileInfo> result = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo> ();
        for(IEntityFileInfo gfi : resultGeneratedFileInfos)
        {
            String aPath = gfi.getPath();
            String aName = AltFile.getName(aPath);
            if(AltString.equals(name, aName))
                result.add(gfi);
        }
        return result;
    }

    /** Generated some files in a GenerateCallbacks, so save
     * relevant portions for saving away and the conclusion of generation.
     * Includes notifying the instantiator what the results were.
     * @param egi the {@link EntityGenerationInfo} the generated files belong to.
     * @param gc output place in use during generation. */
    private void reportAndSaveGeneratedFiles(IMessageLogger localLogger, EntityGenerationInfo egi, GenerateCallbacks gc)
    {
        for(IEntityFileInfo generatedFileInfo : gc.getGeneratedFileInfos())
        {
            String path = generatedFileInfo.getPath();
            byte[] contents = generatedFileInfo.getContents();
            
            // Check for files whose contents will exactly match the contents of
            // other files of the same name -- they don't need to be written.
            String name = AltFile.getName(path);
            List<IEntityFileInfo> existingGfis = findFilesWithName(name);
            boolean reuseWritten = false;
            for(IEntityFileInfo existingGfi : existingGfis)
            {
                String existingPath = existingGfi.getPath();
                // Only an earlier file at the same full path counts. Equal bytes mean the file is
                // attached to this entity but neither rewritten nor added to the results again;
                // different bytes give a warning and the file is written over.
                if(StringUtils.equals(existingPath, path))
                {
                    byte[] existingContents = existingGfi.getContents();
                    // Contents of an earlier file may already have been cleared by
                    // rememberOneGeneratedFile when contents are not kept, so they are read back
                    // from disk for the comparison.
                    if(existingContents==null)
                        existingContents = AltFile.readFileBytes(existingPath);
                    if(Arrays.equals(existingContents, contents))
                    {
                        egi.addOneGeneratedFileInfo(generatedFileInfo);
                        MessageUtils.infoF(localLogger, this, EMessageID.DuplicateName, UtilMsgs.REUSING_FILE, path);
                        reuseWritten = true;
                    }
                    else
                        MessageUtils.warningF(localLogger, this, EMessageID.DuplicateName, UtilMsgs.OVERWRITING_FILE, path);
                }
            }
            if(reuseWritten)
                continue;
            // otherwise, go ahead and write/save it.

            if(outputDirectory!=null && writeFiles)
            {
                // A failed write is logged as an error on this entity's logger, which makes
                // generate() stop after this entity.
                boolean did = AltFile.writeFile(path, contents); // could fail
                if(did)
                    generatedFileInfo.setWriteResult(EWriteResult.FILE_WRITTEN_OK);
                else
                {
                    generatedFileInfo.setWriteResult(EWriteResult.FILE_UNWRITTEN_ERROR);
                    MessageUtils.errorF(localLogger, this, EMessageID.GenerationRelated, UtilMsgs.FILE_WRITE_ERROR, path);
                }
            }
            else
                generatedFileInfo.setWriteResult(EWriteResult.FILE_UNWRITTEN_OK);
            // Note: we want to wait on marking the module as successfully generated until the file is written.
            egi.addOneGeneratedFileInfo(generatedFileInfo);
            rememberOneGeneratedFile(generatedFileInfo);
        }
    }

    /** Remember one generated file. Not checking any duplication, but,
     * does remove directory path before remembering contents, if contents
     * are kept; otherwise the contents are cleared.
     * @param efi is written or skipped write due to no outputDirectory. */
    private void rememberOneGeneratedFile(IEntityFileInfo efi)
    {
        byte[] contents = efi.getContents();
        String path = efi.getPath();
        if(generatedFileContents!=null)
        {
            // Keys are paths relative to the output directory, so a later file with the same
            // relative path replaces the earlier entry. new String(bytes) decodes with the
            // platform default charset.
            path = AltFile.getRelativePath(outputDirectory, path);
            generatedFileContents.put(path, new String(contents));
        }
        else
            efi.clearContents();
        // Added without any duplicate check; reportAndSaveGeneratedFiles skips identical rewrites
        // before calling here.
        resultGeneratedFileInfos.add(efi);
    }
    
    /** Add the EGI to our results, so that everyone knows
     * a new component has been generated. Adding the same EGI twice has no effect.
     * */
    protected void newEntityGenerationInfo(EntityGenerationInfo egr)
    {
        // contains() relies on the EGI's equals and scans the whole list.
        if(!resultGeneratedEntityInfos.contains(egr))
            resultGeneratedEntityInfos.add(egr);
    }

    /** @return as set by {@link #setKeepGeneratedFileContents(boolean)}.
     * @see #generatedFileContents */
    public Map<String, String> getResultGenerateFileContents()
    {
        // Null unless contents are kept and generate() has run.
        return generatedFileContents;
    }

    /** See {@link #forceTopWrapper} */
    public HDLLanguage getForceTopWrapper()
    {
        return forceTopWrapper;
    }

    /** See {@link #forceTopWrapper} */
    public void setForceTopWrapper(HDLLanguage wrapperLanguage)
    {
        forceTopWrapper = wrapperLanguage;
    }

    /** @return a copy of the entities generated so far.
     * @see #resultGeneratedFileInfos */
    public List<IGenerationInfo> getResultGeneratedEntityInfos()
    {
        // A copy, so changes by the caller do not affect the stored results.
        List<IGenerationInfo> result = new ArrayList<IGenerationInfo>();
        if(resultGeneratedEntityInfos!=null)
            result.addAll(resultGeneratedEntityInfos);
        return result;
    }

    /** @return the files generated for this component.
     * @see #resultGeneratedEntityInfos */
    public List<IEntityFileInfo> getResultGeneratedFileInfos()
    {
        List<IEntityFileInfo> result = new ArrayList<IEntityFileInfo>();
        result.addAll(resultGeneratedFileInfos);
        return result;
    }

    /** Produce human viewable output describing this object.
     * @return a String describing this object. Multiple lines. */
    public String toString()
	{
        StringBuilder s = new StringBuilder();
        for(IEntityFileInfo gfi : resultGeneratedFileInfos)
            s.append("file: " +  gfi.getPath() + "\n");
        return s.toString();
	}

    public void setFileSet(IFileSet2 fileSet)
    {
        this.fileSet = fileSet;
    }

    /**
     * @return {@link #writeFiles} */
    public boolean getWriteFiles()
    {
        return writeFiles;
    }

    /** If false, generated files are not written to disk. */
    public void setWriteFiles(boolean writeFiles)
    {
        this.writeFiles = writeFiles;
    }

    public void pleaseStop()
    {
        askedToStop = true;
    }

    /** Sets {@link #genFileSetInfo}. If it is null or has no fileset kind,
     * generate() derives one from the fileset.
     * @param genFileSetInfo an object that describes the requested kind of generation. */
    public void setGenerationFileSetInfo(IGenerationFileSetInfo genFileSetInfo)
    {
        this.genFileSetInfo = genFileSetInfo;
    }

    /** See {@link #writeTopLevelParameters}. */
    public boolean isWriteTopLevelParameters()
    {
        return writeTopLevelParameters;
    }

    /** @param forceTopWrapperParams see {@link #writeTopLevelParameters}. */
    public void setWriteTopLevelParameters(boolean forceTopWrapperParams)
    {
        this.writeTopLevelParameters = forceTopWrapperParams;
    }
}
