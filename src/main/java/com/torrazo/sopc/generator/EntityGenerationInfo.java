/*
 * Records one node of a generation tree: a module, or a plain file when there is no module, with
 * its requested fileset and kind, the parameter values that affect its output, and the files,
 * messages and cache keys gathered while generating it. addChild links nodes in both directions,
 * storing instance names in the parent's instantiations and in the child's instantiators, while
 * parent points one level up and is used to build the instance path key. The source-file and
 * generated-file collectors walk instantiations recursively with a stack of ancestors; accept
 * walks them iteratively with a visited set. create sets up the maps and lists and computes the
 * reuse keys only after parent is set.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.interfaces.EgiVisitor;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class EntityGenerationInfo implements IGenerationInfo
{
    /**
     * Status of generation fileset.
     */
    public enum EEgiState
    {
        REQUESTED,
        GENERATED,
        EXPLICIT,
        UNCONFIRMED_CACHE
    }

    /**
     * Returned as the live set by getModules, so callers change it directly.
     */
    private HashSet<IModule> modules                   = new HashSet<IModule>();

    /** Key for the instance path: the module name, prefixed by the names of its ancestors
     * (outermost first), separated by ":.:".
     */
    protected String instancePathKey;
    /** The module being generated (null when this is for a file not belonging to any one module). */
    private IModule                 module;

    /** If there is a transform associated with this EnsembleGenerationInfo, the transformedModule
     *  is the result of applying the transform to #module.
     */
    private IModule                 transformedModule;

    /** The fileset being generated; may be null. */
    IModuleGenerateFileSets2.IFileSet2                       fileSet;
    /** If it's a regular module, the module name.. Could be a file name. Could be a fixedName. */
    private String                  name;
    /**
     * Parent part of the last setPathAndName argument, as given by AltFile.getParent.
     */
    private String                  path;

    public HashSet<IModule> getModules() {
        return modules;
    }

    /**
     * Reported by getRelativePathEnable and changed only through setRelativePathEnable.
     */
    private boolean                 enable_relative_include_paths = false;
    /** The list of generated files. */
    private List<IModuleGenerateFileSets2.IEntityFileInfo>     generatedFileInfos;

    /** List<String> of instance *names* keyed on instantiator. */
    private Map<IGenerationInfo, List<String>> instantiators;
    /** Nonempty List<String> of instantiated *names* keyed on instantiated. */
    private Map<IGenerationInfo, List<String>> instantiations;
    /** Element class of the module; null when there is no module. */
    private IElementClass<IModule>  elementClass;
    private Map<String,String> paramValues;  // parameters that affect the generated files
    private List<IMessage>       messages;
    /**
     * Starts empty so addSourceFiles can add it without a null check; setSourceFileInfos replaces
     * it with a copy of the caller's list.
     */
    private List<IModuleGenerateFileSets2.IEntityFileInfo> sourceFileInfos = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
    private boolean fromCache;

    /** The kind of fileset being generated. */
    private IModuleGenerateFileSets2.EFileSetKind kind;
    private IVersion version;

    /**Key approximating the instance of a (component, configuration) in this design.*/
    String parameterizationKey;

    /**
     * Convenience form with no fileset; setFileSet can attach one later.
     */
    static EntityGenerationInfo create(String pathAndName, EntityGenerationInfo parent,
            IModule module, IModuleGenerateFileSets2.EFileSetKind kind)
    {
        return create(pathAndName, parent, module, null, kind);
    }

    static EntityGenerationInfo create(String pathAndName,
            EntityGenerationInfo parent, IModule module, IModuleGenerateFileSets2.IFileSet2 fileSet,
            IModuleGenerateFileSets2.EFileSetKind kind)
    {
        // The maps and lists that addChild, addGeneratedFile and addMessage write to are created
        // only here.
        EntityGenerationInfo gei = new EntityGenerationInfo();
        gei.setPathAndName(pathAndName);
        gei.setModule(module);
        gei.kind                = kind;
        gei.fileSet             = fileSet;
        // LinkedHashMap keeps children and instantiators in insertion order, which getLibraryInfo
        // relies on when it picks the first instantiator.
        gei.instantiations      = new LinkedHashMap<IGenerationInfo,List<String>>();
        gei.instantiators       = new LinkedHashMap<IGenerationInfo,List<String>>();
        gei.generatedFileInfos  = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
        gei.messages            = new ArrayList<IMessage>();

        // Only entries with a module get parameter values; for a module-less entry paramValues
        // stays null.
        if( module != null ){
            gei.paramValues = new HashMap<String,String>();
            for( IParameterDescriptor pd : module.getParameterDescriptors() ){
                // A parameter without an IParameterHDLPresence extension counts as affecting the
                // generated files; one with the extension counts only if isAffectsGeneratedFiles
                // says so.
                boolean affectsGeneration = true;
                IParameterHDLPresence hp =
                        pd.getExtension(IParameterHDLPresence.class);
                if( hp != null ){
                    affectsGeneration = hp.isAffectsGeneratedFiles();
                }
                if( affectsGeneration ){
                    String name = pd.getName();
                    String value = module.getValueString(name);
                    gei.paramValues.put(name, value);
                }
            }
        }

        // parent must be set before updateReuseKeys, which walks the parent chain to build the
        // instance path key.
        gei.parent                  = parent;
        gei.updateReuseKeys();
        return gei;
    }

    void setFileSet(IModuleGenerateFileSets2.IFileSet2 fileSet) {
        this.fileSet = fileSet;
    }

    @Override
    public IModuleGenerateFileSets2.IFileSet2 getFileSet() {
        return fileSet;
    }



    public void setPathAndName(String pathAndName)
    {
        // AltFile splits the argument into a name and its parent path; getPathAndName joins them
        // back by plain concatenation and adds no separator.
        this.name = AltFile.getName(pathAndName);
        this.path  = AltFile.getParent(pathAndName);
    }

    public String getPathAndName()
    {
        return path + name;
    }

    public void setModule(IModule module)
    {
        this.module = module;
        // Keep the element class in step with the module.
        IElementClass<?> ec = null;
        if( module != null ){
            ec = module.getElementClass();
        }
        // The element class is cached here so it is always replaced together with the module; a
        // null module gives a null element class.
        this.elementClass = (IElementClass<IModule>)ec;
    }

    @Override
    public IModule getModule()
    {
        return module;
    }

    protected void addChild(IGenerationInfo child, String childInstanceName)
    {
        // Both sides get the same instance name. For example, adding child C as u0 and then as u1
        // gives this.instantiations[C] = [u0, u1] and C.instantiators[this] = [u0, u1]. Names are
        // appended without a duplicate check.
        this.pokeNameToList(child, childInstanceName, instantiations);          // instantiations: [child]->instantiatedName1
        this.pokeNameToList(this, childInstanceName, child.getInstantiators()); // child's instantiators: [me]->instantiatedName1
    }

    /**
     * Appends childInstanceName to the list of names kept for child in map,
     * creating the list if needed.
     */
    private void pokeNameToList( IGenerationInfo child, String childInstanceName, Map<IGenerationInfo,List<String>> map )
    {
        List<String> childInstanceNames = map.get(child);
        if( childInstanceNames == null ){
            childInstanceNames = new ArrayList<String>();
            map.put(child, childInstanceNames);
        }
        childInstanceNames.add(childInstanceName);
    }

    @Override
    /**Returns null when there is no module.*/
    public IElementClass<?> getElementClass()
    {
        return elementClass;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public Map<IGenerationInfo,List<String>> getInstantiations()
    {
        return instantiations;
    }

    @Override
    public Map<IGenerationInfo,List<String>> getInstantiators()
    {
        return instantiators;
    }

    /**
     * @param gi the root of the tree
     * @param files where the children's files will be appended.
     */
    private static void addSourceFiles(Stack<IGenerationInfo> stack, IGenerationInfo gi, List<IModuleGenerateFileSets2.IEntityFileInfo> files,
            boolean thisOne, boolean children)
    {
        // The cast is needed to reach sourceFileInfos and elementClass, so every node in the tree
        // must be an EntityGenerationInfo.
        EntityGenerationInfo egi = (EntityGenerationInfo)gi;

        if( thisOne )
        {
            files.addAll(egi.sourceFileInfos);
            if( egi.elementClass != null ){
                Collection<File> sourceFiles = egi.elementClass.getSourceFiles();
                sourceFiles = Utilities.nonNull(sourceFiles);
                for( File f: sourceFiles ){
                    String filePath = AltFile.getAbsolutePath(f);
                    // Each element-class source file becomes a new SellafieldFileInfo with its
                    // absolute path and the other three constructor arguments null. It is tagged
                    // with this entry's library name, which is empty unless the fileset targets
                    // simulation.
                    SellafieldFileInfo efi = new SellafieldFileInfo( filePath, null, null, null );
                    efi.setLibraryName(egi.getLibraryInfo().getLibraryName());
                    files.add(efi);
                }
            }
        }
        if( children )
        {
            // The stack holds the entries whose children are being walked, and a child already on
            // it is skipped. Example: A instantiates B and B instantiates A, giving A's files,
            // then B's, and then B's child A is found on the stack and skipped. A child reached
            // along two separate paths is not on the stack, so its files are added again.
            for (IGenerationInfo child : egi.instantiations.keySet())
            {
                // skip children already on the stack to avoid cycles
                boolean onStack = stack.contains(child);
                if( onStack ){
                }else{
                    // The parent is pushed, not the child, before recursing, so the child sees its
                    // ancestors on the stack.
                    stack.push(egi);
                    addSourceFiles(stack,child, files, true, true);
                    stack.pop();
                }
            }
        }
    }

    @Override
    public List<IModuleGenerateFileSets2.IEntityFileInfo> getSourceFiles(boolean thisOne, boolean children )
    {
        Stack<IGenerationInfo> stack = new Stack<IGenerationInfo>();
        List<IModuleGenerateFileSets2.IEntityFileInfo> files = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
        // Starts with an empty stack, so this entry itself is not on it while its own children are
        // checked.
        addSourceFiles(stack, this, files, thisOne, children);
        return files;
    }

    /** Similar to getSourceFiles: collects the generated files of this entity and/or its
     * descendants, skipping files already in the list.
     */
    private static void addGeneratedFiles(Stack<IGenerationInfo> stack, IGenerationInfo egi, List<IModuleGenerateFileSets2.IEntityFileInfo> files,
            boolean thisOne, boolean children)
    {
        if( thisOne )
        {
            for( IModuleGenerateFileSets2.IEntityFileInfo s : ((EntityGenerationInfo)egi).getGeneratedFiles() )
            {
                // Unlike addSourceFiles, this filters duplicates with List.contains, which uses
                // equals, so a file reached through two paths appears once.
                if( ! files.contains(s) ){
                    files.add(s);
                }
            }
        }
        if( children )
        {
            // Uses the same ancestor-stack rule as addSourceFiles.
            for( IGenerationInfo cgi : egi.getInstantiations().keySet() )
            {
                // skip children already on the stack to avoid cycles
                boolean onStack = stack.contains(cgi);
                if( onStack )
                {
                }else{
                    stack.push(egi);
                    addGeneratedFiles(stack,cgi, files, true, true);
                    stack.pop();
                }
            }
        }
    }

    @Override
    public void accept(EgiVisitor visitor){
        Stack<IGenerationInfo> stack = new Stack<IGenerationInfo>();
        Set<IGenerationInfo> visited = new HashSet<IGenerationInfo>();

        stack.push(this);

        // Iterative depth-first walk in which a child is marked visited when it is pushed, so each
        // reachable entry is visited exactly once even when instantiations are shared or cyclic.
        // Siblings come off the stack in reverse insertion order.
        while( ! stack.empty() ){
            IGenerationInfo top = stack.pop();
            visitor.visit(top);
            // Marking on pop covers the root; every other entry was already marked when it was
            // pushed.
            visited.add( top );
            for( IGenerationInfo child : top.getInstantiations().keySet() ){
                if( ! visited.contains( child ) ){
                    visited.add( child );
                    stack.push(child);
                }
            }
        }
    }

    @Override
    public List<IModuleGenerateFileSets2.IEntityFileInfo> getGeneratedFiles(boolean thisOne, boolean children)
    {
        List<IModuleGenerateFileSets2.IEntityFileInfo> result = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
        Stack<IGenerationInfo> stack = new Stack<IGenerationInfo>();
        addGeneratedFiles(stack, this, result, thisOne, children);
        return result;
    }

    /**
     * Returns the live list, the same one as getGeneratedFileInfos.
     */
    protected List<IModuleGenerateFileSets2.IEntityFileInfo> getGeneratedFiles()
    {
        return generatedFileInfos;
    }

    @Override
    public Map<String, String> getParameterValues()
    {
        // paramValues is null for an entry without a module, and that case is passed through
        // Utilities.nonNull.
        return Utilities.nonNull(paramValues);
    }


    @Override
    public IVersion getVersion()
    {
        return version;
    }

    public void setVersion(IVersion version)
    {
        this.version = version;
    }

    public String getCachedParameterizationKey()
    {
        return parameterizationKey;
    }

    public void setCachedParameterizationKey( String key )
    {
        parameterizationKey = key;
    }

    public String getInstancePathKey()
    {
        return instancePathKey;
    }

    /** Parent is null at root by design. */
    protected EntityGenerationInfo parent;

    protected EEgiState state;

    /**
     * Changed only through setState; create leaves it null, which toString prints as null.
     */
    protected EEgiState getState()
    {
        return state;
    }

    protected void setState( EEgiState state )
    {
        this.state = state;
    }

    void setCacheyStuff(String kind, IVersion version, String parameterizationKey, String instancePathKey)
    {
        // Overwrites version and both reuse keys at once, replacing what updateReuseKeys computed.
        this.version = version;
        this.parameterizationKey = parameterizationKey;
        this.instancePathKey = instancePathKey;
    }

    void setSourceFileInfos(List<? extends IModuleGenerateFileSets2.IEntityFileInfo> sourceFileInfos)
    {
        // Copies the list so later changes to the caller's list do not reach this entry.
        this.sourceFileInfos = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>(sourceFileInfos);
    }

    void setFromCache(boolean fromCache)
    {
        this.fromCache = fromCache;
    }

    public void addGeneratedFile(IModuleGenerateFileSets2.IEntityFileInfo gfi)
    {
        // Appends without a duplicate check; addOneGeneratedFileInfo does the same and also
        // returns the result of the add.
        generatedFileInfos.add(gfi);
    }

    @Override
    public List<IMessage> getMessages()
    {
        return messages;
    }

    public void clearMessages()
    {
        messages.clear();
    }

    public void addMessage( IMessage m )
    {
        messages.add(m);
    }

    public void setRelativePathEnable(boolean relativePath)
    {
        this.enable_relative_include_paths = relativePath;
    }

    @Override
    public boolean getRelativePathEnable()
    {
        return enable_relative_include_paths;
    }


    /**
     * Updates this.instancePathKey and this.parameterizationKey
     */
    public void updateReuseKeys()
    {
        // With no module, both keys keep their current values, which may be null.
        if( module == null ){
            // this ain't no module.
            return;
        }
        String keyPath;
        this.parameterizationKey = InstancesAndNames.getParametersKey( this.module );
        keyPath = module.getName();

        // Walks outward from the parent and prepends each ancestor, so the outermost name ends up
        // first. Example: module cpu, whose parent has module sys, whose parent has no module and
        // the name top, gives top + separator + sys + separator + cpu.
        for( EntityGenerationInfo w = this.parent; w != null; w = w.parent ){
            IModule m = w.getModule();
            String instanceName = null;
            if( m != null ){
                instanceName = m.getName();
            }
            // An ancestor without a module, or whose module has no name, contributes its own entry
            // name instead.
            if( instanceName == null ){
                instanceName = w.getName();
            }
            keyPath = instanceName + InstancesAndNames.INSTANCE_PATH_KEY_SEPARATOR + keyPath;
        }
        this.instancePathKey = keyPath;
    }

    @Override
    public String toString()
    {
        // Counts instance names, not distinct entries: a child instantiated as u0 and u1 adds 2.
        int childCount = 0;
        if( instantiations != null ){
            for( List<String> sL : instantiations.values() ){
                childCount += sL.size();
            }
        }
        int parentCount = 0;
        if( instantiators != null ){
            for( List<String> sL : instantiators.values() ){
                parentCount += sL.size();
            }
        }

        return String.format("%s %s \"%s\" [%d,%d] %s", this.path, this.name, elementClass != null ? elementClass.getName() : "", childCount, parentCount, this.state);
    }

    @Override
    public List<IModuleGenerateFileSets2.IEntityFileInfo> getGeneratedFileInfos(){
        return generatedFileInfos;
    }

    protected boolean addOneGeneratedFileInfo(IModuleGenerateFileSets2.IEntityFileInfo efi){
        return this.generatedFileInfos.add(efi);
    }

    @Override
    public IGenerationInfo getParent(){
        return parent;
    }


    @Override
    public IModuleGenerateFileSets2.ILibraryInfo getLibraryInfo()
    {
        EGILibraryInfo libraryInfo = new EGILibraryInfo();
        // Only simulation filesets get a library name; any other kind, or a null kind, keeps the
        // empty default.
        if( kind != null  && (kind.getFileSetTarget() == IModuleGenerateFileSets.EFileSetTarget.SIMULATION) ){
            for( IGenerationInfo instantiator : instantiators.keySet() ){
                Map<IGenerationInfo,List<String>> parentInstantiations = instantiator.getInstantiations();
                Set<IGenerationInfo> instantiated = parentInstantiations.keySet();
                // Only an instantiator whose own instantiations map holds this entry supplies the
                // name.
                if( instantiated.contains( this ) ){
                    // The first instantiator that instantiates this gives the library name:
                    // its first instance name for this.
                    List<String> iNames = parentInstantiations.get( this );

                    // Example: the first instantiator holds this entry as [u0, u1], so the library
                    // name is u0. The list is non-empty because pokeNameToList always appends a
                    // name right after creating a list.
                    String libraryName = iNames.get(0);
                    libraryInfo.setLibraryName( libraryName );
                    break;
                }
            }
        }
        return libraryInfo;
    }

    /** Wrapper for information about the library association of a FileSet output.
     *
     */
    public static class EGILibraryInfo implements IModuleGenerateFileSets2.ILibraryInfo
    {
        /**
         * Starts as the empty string, which getLibraryInfo keeps when no simulation instantiator
         * applies.
         */
        private String libraryName = "";
        @Override
        public String getLibraryName()
        {
            return libraryName;
        }
        public void setLibraryName( String libraryName)
        {
            this.libraryName = libraryName;
        }
        @Override
        public boolean isPackageBasedLibrary()
        {
            return false;
        }
    }

    public IModule getTransformedModule()
    {
        return transformedModule;
    }

    public void setTransformedModule(IModule transformedModule)
    {
        this.transformedModule = transformedModule;
    }

    @Override
    public IModuleGenerateFileSets2.EFileSetKind getRequestedFileSetKind() {
        return kind;
    }

    @Override
    public String getConfigurationName() {
        // Always empty; no configuration is tracked here.
        return "";
    }
}
