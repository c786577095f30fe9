/*
 * Adapts legacy file-set and generation-callback interfaces to their second-generation forms, and
 * finds file sets on a module. Each legacy IFileSet is expanded into one FileSet2 entry per usable
 * purpose. getFileSets merges those entries with the module's native IFileSet2 list. getFileSet
 * and the getBestFileSetWithLog overloads search that merged list by kind and name, and log an
 * error listing the available kinds when nothing matches. Ensembles get their own FileSet2
 * entries, whose generator may run a named transform and then writes HDL through EntityWriter,
 * with WrappedGC2 presenting the new callback object as the legacy IGenerateCallbacks.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.hdlwriter.EntityHdlOptions;
import com.torrazo.hdlwriter.EntityWritingException;
import com.torrazo.hdlwriter.internal.EntityWriter;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.transforms.TransformUtils;
import com.torrazo.sopcmodel.transforms.interfaces.ISubmoduleTransform;
import com.torrazo.sopcmodel.transforms.interfaces.ITransformStep;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.ModuleInfoUtils;
import com.torrazo.sopcmodel.util.TypeConversionUtils;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.StringResource;
import com.torrazo.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains common code and utilities for working with IModuleGenerateFileSets.
 * 
 * This provides a wide range of helpful functionality for managing different
 * versions of GenerationFileSet.
 *
 */
public class FileSetUtils {

    /**
     * Resolved once, when the class is loaded, from TransformUtils.
     */
    public static final String AVALON_TRANSFORM_NAME = TransformUtils.getTopLevelTransformName();
    
    /**
     * Wraps an IGenerateCallbacks2 so that it can be used as an IGenerateCallbacks.
     * 
     * @param gc2
     * @return 
     */
    public static IGenerateCallbacks wrap(IModuleGenerateFileSets2.IGenerateCallbacks2 gc2) {
        // The wrapper keeps no state besides gc2, so wrapping the same object twice gives two
        // equivalent adapters.
        return new WrappedGC2(gc2);
    }
    

    /**
     * Forwards every call to gc2, except registerFiles and registerName, which do nothing; the
     * legacy FileType-based getOutputStream is translated into the EFileKind form first.
     */
    private static class WrappedGC2 implements IGenerateCallbacks, IModuleGenerateFileSets2.IGenerateConfigurationCallback
    {
        /**
         * The only state of the adapter; every forwarding method reads it.
         */
        @SuppressWarnings("CanBeFinal")
        IModuleGenerateFileSets2.IGenerateCallbacks2 gc2;

        public WrappedGC2(IModuleGenerateFileSets2.IGenerateCallbacks2 gc2) {
            this.gc2 = gc2;
        }

        /**
         * Gets a sink for writing file contents to.
         *
         * @param fileName The desired file name (without path information).
         * @param type The language type of the file (e.g., VERILOG, VHDL)
         * @param category The category of this file, relative to the module
         * @return A sink for saving data out through the OutputStream interface
         * @throws IOException thrown on errors
         */
        public OutputStream getOutputStream(String fileName, FileType type, FileCategory category) throws IOException {
            // The legacy FileType is mapped to an EFileKind so that gc2's kind-based overload can
            // be used; category is not passed on and the attributes argument is null.
            EFileKind fileKind = ElementUtils.fileTypeToKind(type);
            return this.gc2.getOutputStream(fileName, fileKind, null);
        }

        /**
         * Trigger generation callback that reports all of the instantiation
         * information needed to reference entities of a given instatiated module
         * type.
         *
         * @param module
         * @param language the language that this top level module is being written
         * in
         * @return The information needed to reference the entities of the given
         * instantiation type from generated HDL, or null if instantiation
         * information is not available.
         */
        public IInstantiationInfo triggerChildInstantiation(IModule module, FileType language) {
            // Generating the child is delegated entirely to gc2; the language argument of this
            // legacy call is not forwarded.
            IModuleGenerateFileSets2.IInstantiationInfo2 instantiation = this.gc2.generateSubmodule(module);

            // These stay null when the child returns only an IInstantiationInfo2, so the resulting
            // InstantiationInfo reports no language and no configuration.
            String childConfigName = null;
            HDLLanguage childLanguage = null;
            // Pick up the configuration and language if the child provides them.
            if (instantiation instanceof IModuleGenerateFileSets2.IInstantiationInfo3) {
                IModuleGenerateFileSets2.IInstantiationInfo3 info3 = (IModuleGenerateFileSets2.IInstantiationInfo3) instantiation;
                childConfigName = info3.getConfigurationName();
                childLanguage = info3.getChildGenerationLanguage();
            }

            // A null result from generateSubmodule stays null, which this legacy contract reads as
            // instantiation information not being available.
            InstantiationInfo result
                = instantiation == null ? null
                : new InstantiationInfo(instantiation.getName(),
                instantiation.getLibrary(),
                instantiation.getUseHdlParams(),
                childLanguage,
                childConfigName);

            return result;
        }

        /**
         * Registration of files and names is not forwarded; both methods are empty.
         */
        public void registerFiles(Collection<File> ignored) {
        }

        public void registerName(String hdlName, String instName, File file, int line) {
        }

        public boolean isRequireConfigurations() {
            return this.gc2.isRequireConfigurations();
        }

        public boolean isSynthesis() {
            return this.gc2.isSynthesis();
        }

        /**
         * Both EFileKind-based overloads pass their arguments to gc2 unchanged, attributes
         * included.
         */
        public OutputStream getOutputStream(String filePath, IModule module, EFileKind kind, IModuleGenerateFileSets2.IFileAttributes attributes) {
            return this.gc2.getOutputStream(filePath, module, kind, attributes);
        }

        public OutputStream getOutputStream(String filePath, EFileKind kind, IModuleGenerateFileSets2.IFileAttributes attributes) {
            return this.gc2.getOutputStream(filePath, kind, attributes);
        }

        public String registerConfiguration(String configurationName) {
            return gc2.registerConfiguration(configurationName);
        }
        
        public String getFixedCoreLibraryName()
        {
            return gc2.getFixedCoreLibraryName();
        }

    }
    
    /**
    * Default instatiation information
    *
    */
    public static class InstantiationInfo implements IGenerateCallbacks.IInstantiationInfo,
            IModuleGenerateFileSets2.IInstantiationInfo3 {

        /**
         * All fields are final and set only in the constructors, so an instance never changes
         * after it is built.
         */
        private final String submoduleName;
        private final boolean useHdlParams;
        private final String libraryInfo;
        private final IModuleGenerateHDL.HDLLanguage language;
        private final String configurationName;
        

        /**
         * The three-argument form leaves language and configurationName null, so
         * getChildGenerationLanguage and getConfigurationName return null.
         */
        public InstantiationInfo(String name,
                                 String libraryInfo,
                                 boolean useHdlParams) {
            this.submoduleName = name;
            this.useHdlParams = useHdlParams;
            this.libraryInfo = libraryInfo;
            this.language = null;
            this.configurationName = null;
        }

        public InstantiationInfo(String name,
                                 String libraryInfo,
                                 boolean useHdlParams,
                                 IModuleGenerateHDL.HDLLanguage language,
                                 String configurationName) {
            this.submoduleName = name;
            this.useHdlParams = useHdlParams;
            this.libraryInfo = libraryInfo;
            this.language = language;
            this.configurationName = configurationName;
        }

        // <editor-fold defaultstate="collapsed" desc="IInstantiationInfo Methods">
        public String getChildModuleName() {
            // Returns the same submoduleName as getName, serving the legacy interface's accessor
            // name.
            return this.submoduleName;
        }
        
        @Override
        public String getName() {
            return this.submoduleName;
        }
        
        @Override
        public boolean getUseHdlParams() {
            return this.useHdlParams;
        }

        @Override
        public String getLibrary() {
            return this.libraryInfo;
        }
        
        @Override
        public HDLLanguage getChildGenerationLanguage() {
            return this.language;
        }

        @Override
        public String getConfigurationName() {
            return this.configurationName;
        }

        // </editor-fold>
    }

    
    /**
     * Wraps a IGenerationFileSet so that it appears as a list of IGenerationFileSet2s.
     * 
     * Generates "QUARTUS_SYNTH" if it has synthesis in it.
     * 
     * @param fileSet
     * @param module
     * @return
     */
    public static List<IModuleGenerateFileSets2.IFileSet2> wrap(IModuleGenerateFileSets.IFileSet fileSet, IModule module) {
        // !!! need to ensure one synthesis file set purpose
        HashSet<IModuleGenerateFileSets.EFilesetPurpose> noPurpose = new java.util.HashSet();
        // The purpose set passed on is empty, so hasBothSynths is false and a SYNTH_VHDL purpose
        // still yields a QUARTUS_SYNTH entry here.
        return wrap(fileSet, module, noPurpose);
    }
    
    /**
     * Wraps a IGenerationFileSet so that it appears as a list of IGenerationFileSet2s.
     * 
     * Generates "QUARTUS_SYNTH" if it has synthesis in it.
     * If both SYNTH_VERILOG and SYNTH_VHDL is specified then two
     * fileSets of QUARTUS_SYNTH is not created.
     * 
     * @param fileSet
     * @param module
     * @param allPurposes
     * @return
     */
    private static List<IModuleGenerateFileSets2.IFileSet2> wrap(IModuleGenerateFileSets.IFileSet fileSet, IModule module, Set<IModuleGenerateFileSets.EFilesetPurpose> allPurposes) {
        // A null file set gives null rather than an empty list; wrap1 checks for both cases.
        if (fileSet == null) return null;

        // allPurposes holds the purposes gathered from all of the module's legacy file sets; when
        // it has both synthesis languages, SYNTH_VHDL is skipped below so only one QUARTUS_SYNTH
        // entry comes out. Example: purposes {SYNTH_VERILOG, SYNTH_VHDL, SIM_VHDL} give
        // QUARTUS_SYNTH (from Verilog) and SIM_VHDL.
        boolean hasBothSynths = (allPurposes != null) && allPurposes.contains(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG)
                && allPurposes.contains(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
        
        Collection<IModuleGenerateFileSets.EFilesetPurpose> purposes = fileSet.getPurpose();
        // this is the result list 
        List<IModuleGenerateFileSets2.IFileSet2> resultList = new ArrayList<IModuleGenerateFileSets2.IFileSet2>();
        // For each purpose that has been specified on the module we're going to create a new fileSet
        // to represent that purpose.
        if (purposes != null) {
            // Each purpose yields at most one FileSet2, so a file set with three purposes can
            // become three entries that all share it as their generator.
            for (IModuleGenerateFileSets.EFilesetPurpose purpose : purposes) {
                EFileSetKind kind;
                switch (purpose) {
                    case SYNTH_VERILOG:
                        kind = EFileSetKind.QUARTUS_SYNTH;
                        break;
                    case SYNTH_VHDL:
                        kind = hasBothSynths? null : EFileSetKind.QUARTUS_SYNTH;
                        break;
                    case SIM_VERILOG:
                        kind = EFileSetKind.SIM_VERILOG;
                        break;
                    case SIM_VHDL:
                        kind = EFileSetKind.SIM_VHDL;
                        break;
                    // Purposes not named above yield no entry.
                    default:
                        kind = null;
                        break;
                }
                // Don't generate a fileSet if we didn't get a logical kind
                if (kind == null) continue;
                // There is no string resource for a purpose, so its name is used.
                String name       = purpose.name();
                // Every entry from one file set shares its display name; if that name is blank,
                // the purpose name is used, e.g. SIM_VHDL gives "SIM_VHDL" for both name and
                // display name.
                String displayName = fileSet.getDisplayName();
                if (AltString.isBlank(displayName)) displayName = name;
                
                // Defaults used when there is no module or none of the checks below apply: no
                // fixed name, HDL parameters used, not simgen.
                String fixedHdlName = null;
                boolean usesHdlParams = true;
                boolean isSimgen = false;
                if (module != null) {
                    IGetFixedHdlName fixedHdlNameProvider = module.getExtension(IGetFixedHdlName.class);
                    if (fixedHdlNameProvider != null) {
                        fixedHdlName = fixedHdlNameProvider.getFixedHdlName();
                    }
                    // Runs after the provider lookup so that it can clear a fixed name the module
                    // reported.
                    if (ModuleInfoUtils.isLiveModuleWithoutFixedNameUsage(module)) {
                        fixedHdlName = null;
                    }

                    // Checked for each purpose, and applied last so that it overrides both earlier
                    // settings: no fixed name, no HDL parameters, and the entry is flagged as
                    // simgen.
                    boolean undocumentedSimgenProducer = ModuleInfoUtils.isUndocumentedSimgenProducer(module, purpose);
                    if (undocumentedSimgenProducer) {
                        fixedHdlName = null;
                        usesHdlParams = false;
                        isSimgen = true;
                    }
                }            
                FileSet2 result = new FileSet2();
                result.setDisplayName(displayName);
                result.setName(name);
                result.setFixedName(fixedHdlName);
                result.setUsesHdlParams(usesHdlParams);
                result.setKind(kind);
                result.setSimgen(isSimgen);


                // The legacy file set itself becomes the generator, so generating any of these
                // entries goes back to the original object.
                result.setGenerator(fileSet);

                resultList.add(result);
            }
        }
        return resultList;
    }
    
    /**
     * Generation contract for FileSet2 entries built with setGenerator2, as the ensemble file sets
     * are; the callback is the second-generation form.
     */
    public interface IGenerator2
    {
        public void generate(String outputname, IMessageLogger logger, IModuleGenerateFileSets2.IGenerateCallbacks2 callback2);

    }
    
    
    
    
    /**
     * Determine the list of available file sets and convert them all to
     * FileSet2's.
     *
     * @param module
     * @return
     */
    @SuppressWarnings("deprecation")
    public static List<IModuleGenerateFileSets2.IFileSet2> getFileSets(IModule module) {
        
        // A module may provide either extension or both; results are concatenated, with native
        // IFileSet2 entries first and wrapped legacy entries after.
        IModuleGenerateFileSets gfs = module.getExtension(IModuleGenerateFileSets.class);
        IModuleGenerateFileSets2 gfs2 = module.getExtension(IModuleGenerateFileSets2.class);

        List<IModuleGenerateFileSets2.IFileSet2> result = new ArrayList();
        if (gfs2 != null) {
            List<IModuleGenerateFileSets2.IFileSet2> fileSets = gfs2.getFileSets();
            result.addAll(fileSets);
        }
        
        if (gfs != null) {
            List<IModuleGenerateFileSets.IFileSet> availableFilesets = gfs.getAvailableFilesets();
            // A null legacy list is treated as empty, so only the gfs2 entries remain.
            if (availableFilesets == null) availableFilesets = Collections.emptyList();
            // Now, let's iterate through all of these and get all of the purposes.
            Set<IModuleGenerateFileSets.EFilesetPurpose> availablePurposes = new java.util.HashSet();
            // Only the first purpose of each legacy file set is collected. Example: file sets
            // [SYNTH_VERILOG] and [SYNTH_VHDL] put both in the set, so the VHDL one then yields no
            // QUARTUS_SYNTH entry in wrap.
            for (IModuleGenerateFileSets.IFileSet fileSet : availableFilesets) { 
                Collection<IModuleGenerateFileSets.EFilesetPurpose> purposes = fileSet.getPurpose();
                if (purposes.size() >= 1) {
                    IModuleGenerateFileSets.EFilesetPurpose purpose = purposes.iterator().next();
                    availablePurposes.add(purpose);
                }
            }
            for (IModuleGenerateFileSets.IFileSet fileSet : availableFilesets) {
                List<IModuleGenerateFileSets2.IFileSet2> fileSets2 = wrap(fileSet, module, availablePurposes);
                result.addAll(fileSets2);
            }
        }
        return result;
    }

    /**
     * Wraps a file set and returns the first resulting FileSet2, or null.
     *
     * @param fileSet
     * @param module
     * @return
     */
    public static IModuleGenerateFileSets2.IFileSet2 wrap1(IModuleGenerateFileSets.IFileSet fileSet, IModule module) {
        // Takes the first entry in the file set's purpose order; a null file set, or one with no
        // usable purpose, gives null.
        List<IModuleGenerateFileSets2.IFileSet2> fileSets2 = wrap(fileSet, module);
        IModuleGenerateFileSets2.IFileSet2 fileSet2 = null;
        if ((fileSets2 != null) && (fileSets2.size() >= 1)) {
            fileSet2 = fileSets2.get(0);
        }
        return fileSet2;
    }

    /**
     * Returns the first file set whose kind matches fileSetKind (null matches any kind) and whose
     * name or display name equals fileSetName; when a kind is given and fileSetName is null, the
     * first file set of that kind wins. If nothing matches, it returns the first file set whose
     * kind equals the kind derived from retro.
     */
    public static IModuleGenerateFileSets2.IFileSet2 getFileSet(IModule module, IModuleGenerateFileSets2.EFileSetKind fileSetKind, String fileSetName, IModuleGenerateFileSets.EFilesetPurpose retro) {
        // In order to deal with the deprecated filset purposes we have this
        // which allows the invoker to pass in some kind.  But many of the
        // callers specify null.
        IModuleGenerateFileSets2.EFileSetKind retroKind = null;
        // Same purpose-to-kind mapping as purpose2Kind: both synthesis languages collapse to
        // QUARTUS_SYNTH.
        if (retro != null) {
            switch (retro) {
                case SYNTH_VERILOG:
                case SYNTH_VHDL:
                    retroKind = IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH;
                    break;
                case SIM_VERILOG:
                    retroKind = IModuleGenerateFileSets2.EFileSetKind.SIM_VERILOG;
                    break;
                case SIM_VHDL:
                    retroKind = IModuleGenerateFileSets2.EFileSetKind.SIM_VHDL;
                    break;
            }
        }
        // The list is rebuilt from the module's extensions on every call, so the result reflects
        // the module's current file sets.
        List<IModuleGenerateFileSets2.IFileSet2> fileSets = getFileSets(module);
        IModuleGenerateFileSets2.IFileSet2 retroFileSet = null;
        for (IModuleGenerateFileSets2.IFileSet2 aFileSet : fileSets) {
            IModuleGenerateFileSets2.EFileSetKind aKind = aFileSet.getKind();
            // A null kind matches any file set kind
            if (fileSetKind == null || (fileSetKind == aKind)) {
                String aName = aFileSet.getName();
                String aDisplayName = aFileSet.getDisplayName();
                // Example: with a null kind and the name "SIM_VHDL", an entry whose name is
                // "SIM_VHDL" matches whatever its kind.
                if ((fileSetKind != null && fileSetName == null) || AltString.equals(fileSetName, aName) || AltString.equals(fileSetName, aDisplayName)) {
                    return aFileSet;
                }
            }
            // Fall back to the kind derived from the legacy purpose.
            if (retroKind == aKind && retroFileSet == null) {
                retroFileSet = aFileSet;
            }
        }
        return retroFileSet;
    }

    
    /**
     * Create a IGenerationFileSet2 for the Ensemble.
     * @param ensemble
     * @param librarian
     * @return 
     */
    public static IModuleGenerateFileSets2.IFileSet2 getEnsembleFileSet(Ensemble ensemble, ILibrarian librarian) {
        // QUARTUS_SYNTH is the default kind for an ensemble.
        return getEnsembleFileSet(ensemble, IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH, librarian);
    }
    
    public static FileSet2 getEnsembleFileSet(Ensemble ensemble, IModuleGenerateFileSets2.EFileSetKind kind, ILibrarian librarian) {
        FileSet2 result  = FileSet2.create();
        // Due to the complexities of IGenerationFileSet.EFilesetPurpose and
        // IGenerationFileSet2.EFileSetKind not being one-to-one mapping, 
        // we need purpose rather than kind.
        IModuleGenerateFileSets.EFilesetPurpose perp = TypeConversionUtils.kind2Purpose(kind);

        // Name and display name are both the kind's constant name, e.g. "SIM_VERILOG", which
        // getFileSet can match against.
        String fileSetName = kind.name();
        result.setName(fileSetName);  
        result.setDisplayName(fileSetName );
        result.setKind(kind);
        result.setFixedName(null);
        result.setUsesHdlParams(false);
        // Each file set gets its own generator, so each keeps its own transform name and
        // transformed module.
        result.setGenerator2(new EnsembleGenerator2(perp, ensemble, librarian));
        return result;
    }
    
    /**
     * setTransformName must be called before generate for the transform to run.
     * getTransformedModule returns null until generate has run, and after that the ensemble used
     * for the last write.
     */
    private static class EnsembleGenerator2 implements IGenerator2, ISubmoduleTransform
    {
        IModuleGenerateFileSets.EFilesetPurpose perp;
        ILibrarian librarian;
        Ensemble ensemble;
        private String transformName;
        private IModule transformedEnsemble;

        public EnsembleGenerator2(IModuleGenerateFileSets.EFilesetPurpose perp, Ensemble ensemble, ILibrarian librarian)
        {
            this.perp = perp;
            this.ensemble = ensemble;
            this.librarian = librarian;
        }

        @Override
        public void generate(String outputname, IMessageLogger logger, IModuleGenerateFileSets2.IGenerateCallbacks2 callback2) {
            // The transformed module is stored before writing, so getTransformedModule reflects it
            // even if writing fails.
            IModule transformed = attemptAvalonTransform(logger);
            this.transformedEnsemble = transformed;
            IModuleSystem2 transformedSystem = transformed.getExtension(IModuleSystem2.class);

            // EntityWriter takes the legacy callback interface, so the new callback is wrapped.
            IGenerateCallbacks gc = FileSetUtils.wrap(callback2);
            try {
                EntityWriter.writeHDL(outputname, transformed, transformedSystem, new EntityHdlOptions(perp), gc, logger, null);
            } catch (EntityWritingException | IOException ex) {
                // A write failure is logged as an error against the transformed module, with the
                // output name and the exception text as arguments; it is not rethrown.
                MessageUtils.errorF(logger, transformed, EMessageID.GenerationRelated, UtilMsgs.HDL_WRITE_ERROR, new Object[]{outputname, ex.toString()});
            }
        }
            
        /**
         * The transform is created by name through the librarian and applied with EnsembleUtils;
         * without both a transform name and a librarian, the ensemble is returned unchanged.
         */
        private IModule attemptAvalonTransform(IMessageLogger logger) {
            Ensemble transformed = ensemble;
            if ((transformName != null) && (librarian != null))
            {
                ITransformStep transform = (ITransformStep) ElementUtils.createElement(librarian, ITransformStep.class, transformName, null, logger);
                transformed = EnsembleUtils.doTransform(transformed, transform, librarian, logger);
            }
            return transformed;
        }

        @Override
        public void setTransformName(String transformName) {
            this.transformName = transformName;
        }

        @Override
        public IModule getTransformedModule() {
            return transformedEnsemble;
        }

    }
    
    /**
     * One entry for each of the three kinds, always in the order synthesis, Verilog simulation,
     * VHDL simulation.
     */
    public static List<IModuleGenerateFileSets2.IFileSet2> getEnsembleFileSets(Ensemble ensemble, ILibrarian librarian) {
        List<IModuleGenerateFileSets2.IFileSet2> result = new ArrayList();
        result.add(getEnsembleFileSet(ensemble, IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH, librarian));
        result.add(getEnsembleFileSet(ensemble, IModuleGenerateFileSets2.EFileSetKind.SIM_VERILOG, librarian));
        result.add(getEnsembleFileSet(ensemble, IModuleGenerateFileSets2.EFileSetKind.SIM_VHDL, librarian));
        return result;
    
    }
    /**
     * Both synthesis languages map to QUARTUS_SYNTH; null or any other purpose gives null.
     */
    static IModuleGenerateFileSets2.EFileSetKind purpose2Kind(IModuleGenerateFileSets.EFilesetPurpose purpose) {
        IModuleGenerateFileSets2.EFileSetKind kind = null;
        if (purpose != null) {
            switch (purpose) {
                case SYNTH_VERILOG:
                case SYNTH_VHDL:
                    kind = IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH;
                    break;
                case SIM_VERILOG:
                    kind = IModuleGenerateFileSets2.EFileSetKind.SIM_VERILOG;
                    break;
                case SIM_VHDL:
                    kind = IModuleGenerateFileSets2.EFileSetKind.SIM_VHDL;
                    break;
            }
        }
        return kind;
    }

    /**
     * A null type name, or one that Utilities.valueOf does not resolve to a constant (null
     * result), becomes OTHER, so the result is never null.
     */
    public static EFileKind fileTypeToKind(String type) {
        EFileKind kind;
        if (type == null) kind = EFileKind.OTHER;
        else {
            kind = Utilities.valueOf(EFileKind.class, type);
        }
        if (kind == null) kind = EFileKind.OTHER;
        return kind;
    }

    /**
     * Returns the first file set whose kind is exactly the one given; a null kind matches only
     * file sets whose kind is null.
     */
    private static IModuleGenerateFileSets2.IFileSet2 getBestFileSetInner(IModule module, IModuleGenerateFileSets2.EFileSetKind kind) {
        List<IModuleGenerateFileSets2.IFileSet2> fileSets = FileSetUtils.getFileSets(module);
        for (IModuleGenerateFileSets2.IFileSet2 fileSet : fileSets) {
            if (kind == fileSet.getKind()) {
                return fileSet;
            }
        }
        return null;
    }


    /**
     * A non-null already is returned as is. With a module and a kind, the kind is wrapped in
     * GenerationFileSetInfo and the info overload does the lookup and the logging. With a module
     * but no kind, the error is logged directly; with no module, null is returned without logging.
     */
    protected static IModuleGenerateFileSets2.IFileSet2 getBestFileSetWithLog(IModule module, IModuleGenerateFileSets2.IFileSet2 already, IModuleGenerateFileSets2.EFileSetKind kind, IMessageLogger egrLogger) {
            IModuleGenerateFileSets2.IFileSet2 fileSet2 = already;
            if ((fileSet2 == null) && (module != null) && (kind != null))
            {
                IModuleGenerateFileSets3.IGenerationFileSetInfo info;
                info = new GenerationFileSetInfo(kind);
                fileSet2 = getBestFileSetWithLog(module, already, info, egrLogger);
            }
            else if ((fileSet2 == null) && (module != null))
            {
                errorNoFileSet2Found(module, kind, egrLogger);
            }
            return fileSet2;
    }



    /**
     * Each kind is turned into its resource string, and the results are joined with ", " for the
     * error message.
     */
    private static String fileSetsToString(List<IModuleGenerateFileSets2.IFileSet2> fileSets)
    {
        List<String> fileSetKinds = new ArrayList<String>();
        for (IModuleGenerateFileSets2.IFileSet2 fileSet : fileSets)
        {
            String fileSetKind = StringResource.getResourceString(fileSet.getKind());
            fileSetKinds.add(fileSetKind);
        }
        return AltString.join(fileSetKinds, ", ");
    }

    /**
     * With a non-blank name, the search uses getFileSet by kind and name. Otherwise the module's
     * IModuleGenerateFileSets3 extension chooses, with no logger, or getFileSet is used when that
     * extension is absent. A null info gives null, and module is only read when info is non-null.
     */
    public static IModuleGenerateFileSets2.IFileSet2 getFileSetWithGenFileSetInfoSupport(IModule module, IModuleGenerateFileSets3.IGenerationFileSetInfo genFileSetInfo)
    {
        IModuleGenerateFileSets2.IFileSet2 result = null;
        if (genFileSetInfo != null)
        {
            IModuleGenerateFileSets2.EFileSetKind fileSetKind = genFileSetInfo.getFileSetKind();
            String fileSetName = genFileSetInfo.getFileSetName();

            IModuleGenerateFileSets3 moduleGenFileSet3 = module.getExtension(IModuleGenerateFileSets3.class);
            if (StringUtils.isNotBlank(fileSetName))
            {
                result = getFileSet(module, fileSetKind, fileSetName, null);
            }
            else
            {
                if (moduleGenFileSet3 != null)
                {
                    result = moduleGenFileSet3.getFileSetForGeneration(genFileSetInfo, null);
                }
                else
                {
                    result = getFileSet(module, fileSetKind, fileSetName, null);
                }
            }
        }
        return result;
    }

    
    /**
     * A non-null already is returned without any lookup, and a null module gives null without
     * logging. The module's own IModuleGenerateFileSets3 choice is preferred; otherwise the first
     * file set of the info's kind is used, and an error is logged when neither finds one.
     */
    protected static IModuleGenerateFileSets2.IFileSet2 getBestFileSetWithLog(IModule module, IModuleGenerateFileSets2.IFileSet2 already, IModuleGenerateFileSets3.IGenerationFileSetInfo genFileSetInfo, IMessageLogger egrLogger) {
            IModuleGenerateFileSets2.IFileSet2 fileSet2 = already;

            // if this task can provide filesets then ask it.
            if ((already == null) && (module != null))
            {
                IModuleGenerateFileSets3 moduleGenFileSet3 = module.getExtension(IModuleGenerateFileSets3.class);
                if (moduleGenFileSet3 == null)
                {
                    fileSet2 = getBestFileSetInner(module, genFileSetInfo == null ? null : genFileSetInfo.getFileSetKind());
                }
                else
                {
                    fileSet2 = moduleGenFileSet3.getFileSetForGeneration(genFileSetInfo, egrLogger);
                }
                if (fileSet2 == null)
                {
                    errorNoFileSet2Found(module, genFileSetInfo == null ? null : genFileSetInfo.getFileSetKind(), egrLogger);
                }
            }
            return fileSet2;
    }

    /**
     * The file-set list is rebuilt to pick the message: one when the module has no file sets at
     * all, another naming the requested kind and the available kinds.
     */
    private static void errorNoFileSet2Found(IModule module, IModuleGenerateFileSets2.EFileSetKind kind, IMessageLogger egrLogger) {
        String moduleKind = ElementUtils.getKindName(module);

        List<IModuleGenerateFileSets2.IFileSet2> availableFileSets = getFileSets(module);
        if (availableFileSets.isEmpty())
        {
            MessageUtils.errorF(egrLogger, module, EMessageID.GenerationRelated, UtilMsgs.CANT_GENERATE_THAT_NO_FILESETS, new Object[]{moduleKind});
        }
        else
        {
            // Example: requesting SIM_VHDL when QUARTUS_SYNTH and SIM_VERILOG exist logs the
            // module kind, the SIM_VHDL resource string, and both available kinds joined by
            // commas; a null kind is shown as "null".
            String requestedKind = (kind == null? "null" : StringResource.getResourceString(kind));
            String availableKinds = fileSetsToString(availableFileSets);
            MessageUtils.errorF(egrLogger, module, EMessageID.GenerationRelated, UtilMsgs.CANT_GENERATE_THAT, new Object[]{moduleKind, requestedKind, availableKinds});

        }
    }


    /**
     * For synthesis, Verilog is the default and only VHDL changes it. Simulation needs an explicit
     * Verilog or VHDL language, otherwise null. Any other target, or a null info, gives null.
     */
    @SuppressWarnings("deprecation")
    public static IModuleGenerateFileSets.EFilesetPurpose getPurposeFromInfoProvider(IModuleGenerateFileSets3.IGenerationFileSetInfo genFileSetInfo)
    {
        IModuleGenerateFileSets.EFilesetPurpose purpose = null;
        if (genFileSetInfo != null)
        {
            HDLLanguage langTarget = genFileSetInfo.getFileSetHDLLanguage();
            IModuleGenerateFileSets.EFileSetTarget envTarget = genFileSetInfo.getFileSetTarget();
            if (envTarget == IModuleGenerateFileSets.EFileSetTarget.SYNTHESIS)
            {
                purpose = IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG;
                if (langTarget == HDLLanguage.VHDL) purpose = IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL;
            }
            else if (envTarget == IModuleGenerateFileSets.EFileSetTarget.SIMULATION)
            {
                if (langTarget == HDLLanguage.VERILOG) purpose = IModuleGenerateFileSets.EFilesetPurpose.SIM_VERILOG;
                else if (langTarget == HDLLanguage.VHDL) purpose = IModuleGenerateFileSets.EFilesetPurpose.SIM_VHDL;
            }
        }
        return purpose;
    }
    
    public static IModuleGenerateFileSets2.EFileSetKind filesetKindFromTargetAndLanguage(IModuleGenerateFileSets.EFileSetTarget filesetTarget,
                                                                                         HDLLanguage language)
    {
        // A null target throws NullPointerException from the switch, and any target other than the
        // three handled throws IllegalArgumentException.
        switch (filesetTarget)
        {
            case SIMULATION:
                return simulationKindFromLanguage(language);
            case SYNTHESIS:
                return IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH;
            case EXAMPLE_DESIGN:
                return IModuleGenerateFileSets2.EFileSetKind.EXAMPLE_DESIGN;
            default:
                throw new IllegalArgumentException("Unimplemented Case" + filesetTarget);
        }
    }

    /**
     * Any language other than VHDL, including null, gives SIM_VERILOG.
     */
    public static IModuleGenerateFileSets2.EFileSetKind simulationKindFromLanguage(HDLLanguage language)
    {
        
        if (language == HDLLanguage.VHDL)
        {
            return IModuleGenerateFileSets2.EFileSetKind.SIM_VHDL;
        }
        return IModuleGenerateFileSets2.EFileSetKind.SIM_VERILOG;
    }

    /**
     * Null-safe: a null kind gives a null target instead of a NullPointerException.
     */
    public static IModuleGenerateFileSets.EFileSetTarget getTargetFromKind(IModuleGenerateFileSets2.EFileSetKind kind)
    {
        IModuleGenerateFileSets.EFileSetTarget result = null;
        if (kind != null)
        {
            result = kind.getFileSetTarget();
        }
        return result;
    }

    /**
     * Null-safe in the same way: a null kind gives a null language.
     */
    public static HDLLanguage getHDLLanguageFromKind(IModuleGenerateFileSets2.EFileSetKind kind)
    {
        HDLLanguage result = null;
        if (kind != null)
        {
            result = kind.getHDLLanguage();
        }
        return result;
    }
      
}
