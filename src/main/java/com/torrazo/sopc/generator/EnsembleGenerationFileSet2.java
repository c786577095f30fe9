package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.hdlwriter.EntityHdlOptions;
import com.torrazo.hdlwriter.EntityWritingException;
import com.torrazo.hdlwriter.internal.EntityWriter;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.transforms.interfaces.ISubmoduleTransform;
import com.torrazo.sopcmodel.transforms.interfaces.ITransformStep;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.IOException;

/**
 * FileSet generator for an ensemble with transforms elaborated.
 *
 */
public class EnsembleGenerationFileSet2 implements FileSetUtils.IGenerator2, ISubmoduleTransform
{
    /** for callback from {@link #generate(String, IMessageLogger, IModuleGenerateFileSets2.IGenerateCallbacks2)}*/
    IModuleGenerateFileSets3.IGenerationFileSetInfo          genInfoProvider;
    /** for callback from {@link #generate(String, IMessageLogger, IModuleGenerateFileSets2.IGenerateCallbacks2)}*/
    ILibrarian                      librarian;
    /** for callback from {@link #generate(String, IMessageLogger, IModuleGenerateFileSets2.IGenerateCallbacks2)}*/
    Ensemble                        ensemble;
    /** Name of transform step plugin element that is used to transform the {@link #ensemble}*/
    private String                  transformName;
    /** Result of transform step.*/
    private IModule                 transformedEnsemble;

    /**
     * FileSet generator for an ensemble with transforms elaborated.
     * @param genInfoProvider provides further information about the module being generated
     * @param ensemble the entity being generated
     * @param librarian the librarian
     */
    public EnsembleGenerationFileSet2(IModuleGenerateFileSets3.IGenerationFileSetInfo genInfoProvider, Ensemble ensemble, ILibrarian librarian)
    {
        this.genInfoProvider = genInfoProvider;
        this.ensemble = ensemble;
        this.librarian = librarian;
    }

    /** Generate FileSet with transforms elaborated.
     *
     * {@inheritDoc}
     */
    @Override
    public void generate(String outputName, IMessageLogger logger, IModuleGenerateFileSets2.IGenerateCallbacks2 gc2)
    {
        // Runs the transform before anything is written and records the result at once, so
        // getTransformedModule reports it even if HDL writing fails below.
        IModule transformed = attemptTransform(logger);
        transformedEnsemble = transformed;

        // Taken from the transformed module rather than the original ensemble, so the HDL reflects
        // the elaborated transforms.
        IModuleSystem2 transformedMs2 = transformed.getExtension(IModuleSystem2.class);

        // The HDL writer takes the older callback interface, so wrap the version-2 callbacks.
        IGenerateCallbacks gc1 = FileSetUtils.wrap(gc2);

        try
        {
            IModuleGenerateFileSets.EFilesetPurpose purpose = FileSetUtils
                    .getPurposeFromInfoProvider(genInfoProvider);
            // With no purpose from the info provider, nothing is written and no message is logged.
            if (null != purpose)
            {
                EntityWriter.writeHDL(outputName, transformed, transformedMs2, new EntityHdlOptions(
                        purpose), gc1, logger, null);
            }
        } catch (EntityWritingException | IOException e)
        {
            // Write failures are reported against the transformed module and not rethrown, so the
            // caller learns of them only through the logger.
            MessageUtils.errorF(logger, transformed, EMessageID.GenerationRelated, UtilMsgs.HDL_WRITE_ERROR, outputName, e.toString());
        }
    }

    /**
     * Applies the transform step specified by {@link #transformName}.  If no transform name
     * or no librarian is set then ensemble is returned.
     * @param logger receives messages from creating and running the transform
     * @return transformed module
     */
    private IModule attemptTransform(IMessageLogger logger)
    {
        Ensemble transformed = ensemble;
        // A transform runs only when both a transform name and a librarian are set. Otherwise the
        // original ensemble is returned unchanged.
        if( transformName != null && librarian != null ){
            ITransformStep transform = (ITransformStep) ElementUtils.createElement(librarian, ITransformStep.class,
                    transformName, null, logger);
            transformed = EnsembleUtils.doTransform(transformed, transform, librarian, logger);
        }
        return transformed;
    }

    //  ISubModuleTransform stuff

    @Override
    public void setTransformName(String transformName)
    {
        this.transformName  = transformName;
    }

    @Override
    public IModule getTransformedModule()
    {
        // Null until generate has run at least once.
        return transformedEnsemble;
    }
}
