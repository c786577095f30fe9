/*
 * A transform step, registered as "interface_wrapping_transform", that walks the modules of the
 * system being transformed. For each module, GeneratorUtils decides whether it needs a wrapper;
 * when it does and terminations are to be removed, the module is replaced in the system by a
 * ModifiedModule without terminated ports or port fragments. The setters configure the step before
 * doExecute runs, and a wrangler must be set because every module's generated name is requested.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.hdlwriter.internal.ModifiedModule;
import com.torrazo.sopc.generator.naming.INameWrangler;
import com.torrazo.sopcmodel.beanelement.BeanElementAnnotation;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.transforms.SopcTransformStep;
import com.torrazo.sopcmodel.transforms.interfaces.IMutableSystem;

import java.util.EnumSet;

@BeanElementAnnotation.Name("interface_wrapping_transform")
public class WrappedModuleTransform extends SopcTransformStep
{
    IModuleGenerateFileSets2.EFileSetKind fileSetKind;
    INameWrangler wrangler;
    IModuleGenerateHDL.HDLLanguage forceLanguage;
    boolean removeTerminations;
    boolean firstEntity;

    protected void setFirstEntity(boolean firstEntity)
    {
        this.firstEntity = firstEntity;
    }

    protected void setFileSetKind(IModuleGenerateFileSets2.EFileSetKind fileSetKind)
    {
        this.fileSetKind = fileSetKind;
    }

    public void setWrangler(INameWrangler wrangler)
    {
        this.wrangler = wrangler;
    }

    protected void setForceLanguage(IModuleGenerateHDL.HDLLanguage forceLanguage)
    {
        this.forceLanguage = forceLanguage;
    }

    protected void setRemoveTerminations(boolean removeTerminations)
    {
        this.removeTerminations = removeTerminations;
    }

    public WrappedModuleTransform(BeanElementClass<?> ec)
    {
        super(ec);
    }

    @Override
    public void doExecute(IMessageLogger logger)
    {
        IMutableSystem transforming = getSystem();
        for (IModule module : transforming.getModules())
        {
            // The negation of firstEntity is passed on, so the first execution is treated
            // differently from the ones that follow.
            if (GeneratorUtils.moduleNeedsWrapper(module, forceLanguage,
                wrangler.getGeneratedName(module), fileSetKind, !firstEntity))
            {
                IModule outerModule = module;
                // Only when removeTerminations is set does this loop change the system; otherwise
                // a module needing a wrapper is left as it is.
                if (removeTerminations)
                {
                    EnumSet<ModifiedModule.Change> changes = EnumSet.of(ModifiedModule.Change.NO_TERMINATED_PORTS, ModifiedModule.Change.NO_PORT_FRAGMENTS);
                    outerModule = ModifiedModule.create(module, changes);
                    transforming.replaceElement(module, outerModule);
                }
            }
        }
        // Clearing the flag makes every later execution of this step act as a non-first entity.
        firstEntity = false;
    }
}
