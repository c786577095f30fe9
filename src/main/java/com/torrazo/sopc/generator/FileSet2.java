/*
 * Describes one fileset of a module, with its names, kind and flags, and runs it by delegating to
 * one of two generators. The newer IGenerator2 is used if it is set; otherwise the older IFileSet
 * runs with callbacks wrapped from the version-2 ones. Transform requests go to whichever
 * generators implement ISubmoduleTransform, so the transform name has to be set after the
 * generators and before generate. Instances come from create, since the constructor is
 * package-private.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.sopcmodel.transforms.interfaces.ISubmoduleTransform;

public class FileSet2 implements IModuleGenerateFileSets2.IFileSet2, ISubmoduleTransform
{
    private boolean                                         usesHdlParams;
    private String                                          name;
    private String                                          displayName;
    private String                                          fixedName;
    private IModuleGenerateFileSets2.EFileSetKind           kind;
    /**
     * Nothing in this class changes it, so getAttribute reports false for
     * ENABLE_RELATIVE_INCLUDE_PATH.
     */
    private boolean enableRelativeIncludePath = false;
    public static FileSet2 create()
    {
        return new FileSet2();
    }

    FileSet2()
    {

    }

    @Override
    public boolean getUsesHdlParams()
    {
        return usesHdlParams;
    }

    public void setUsesHdlParams(boolean usesHdlParams)
    {
        this.usesHdlParams = usesHdlParams;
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

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public String getFixedName() {
        return fixedName;
    }

    public void setFixedName(String fixedName) {
        this.fixedName = fixedName;
    }

    public void setKind(IModuleGenerateFileSets2.EFileSetKind kind)
    {
        this.kind = kind;
    }

    @Override
    public IModuleGenerateFileSets2.EFileSetKind getKind()
    {
        return kind;
    }

    private boolean isSimgen = false;
    @Override
    public boolean isSimgen() {
        return isSimgen;
    }

    public void setSimgen(boolean isSimgen) {
        this.isSimgen  = isSimgen;
    }

    private FileSetUtils.IGenerator2 generator2;
    public void setGenerator2(FileSetUtils.IGenerator2 generator2)
    {
        this.generator2 = generator2;
    }

    private IModuleGenerateFileSets.IFileSet generator;
    public void setGenerator(IModuleGenerateFileSets.IFileSet generator)
    {
        this.generator = generator;
    }

    @Override
    public void generate(String outputName, IMessageLogger logger, IModuleGenerateFileSets2.IGenerateCallbacks2 gc2)
    {
        // generator2 takes precedence when both are set; with neither set, generate returns
        // without doing anything or logging.
        if( generator2 != null ){
            generator2.generate(outputName, logger, gc2);
        }else if( generator != null ){
            // The older generator takes the version-1 callback interface, so the version-2
            // callbacks are wrapped.
            IGenerateCallbacks gc1 = FileSetUtils.wrap(gc2);
            generator.generate(outputName, logger, gc1);
        }else{
            return;
        }
    }

    @Override
    public String toString()
    {
        return String.format("%s %s \"%s\"", name, kind, displayName);
    }

    @Override
    public boolean isFileOverwriteEnabled() {
       // Always false, whatever the kind or generator.
       return false;
    }

    @Override
    public Object getAttribute(IModuleGenerateFileSets2.IFileSet2.EFilesetAttribute attributeName)
    {
        switch (attributeName)
        {
            // Returns the field autoboxed as a Boolean; every other attribute gives null.
            case ENABLE_RELATIVE_INCLUDE_PATH: return enableRelativeIncludePath;
            case SIMULATOR_PROPERTIES: return null;
            default: return null;
        }
    }

    //ISubModuleTransform start

    @Override
    public void setTransformName(String transformName)
    {
        // The name is forwarded only at call time, so a generator set after this call does not
        // receive it. When both generators implement ISubmoduleTransform, both receive the name.
        if( generator2 instanceof ISubmoduleTransform ){
            ((ISubmoduleTransform)generator2).setTransformName(transformName);
        }
        if( generator instanceof ISubmoduleTransform ){
            ((ISubmoduleTransform)generator).setTransformName(transformName);
        }
    }

    @Override
    public IModule getTransformedModule()
    {
        // generator2 is asked first, and the result is null when neither generator implements
        // ISubmoduleTransform. For EnsembleGenerationFileSet2 the module is available only after
        // its generate has run.
        if( generator2 instanceof ISubmoduleTransform ){
            return ((ISubmoduleTransform)generator2).getTransformedModule();
        }
        if( generator instanceof ISubmoduleTransform ){
            return ((ISubmoduleTransform)generator).getTransformedModule();
        }
        return null;
    }

    //ISubModuleTransform end
}
