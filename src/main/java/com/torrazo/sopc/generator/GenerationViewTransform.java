/*
 * Runs the system's pre-transform during transformation and checks that the module it returns has
 * the same set of connection point names. When the system has no IPreTransform extension, the step
 * does nothing.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IPreTransform;
import com.torrazo.sopcmodel.beanelement.BeanElementAnnotation;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.transforms.SopcTransformStep;
import com.torrazo.sopcmodel.transforms.interfaces.IMutableSystem;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.Set;

@BeanElementAnnotation.Name("generation_view_transform")
@BeanElementAnnotation.DisplayName("Generation view transform")
public class GenerationViewTransform extends SopcTransformStep  {

    public GenerationViewTransform(BeanElementClass<?> ec) {
        super(ec);
    }

    /**
     * The old names must be captured before doPreTransform runs, because the new module's names
     * are read only after it returns.
     */
    public void doExecute(IMessageLogger logger) {
        final IMutableSystem transforming = this.getSystem();
        if (transforming.hasExtension(IPreTransform.class)) {
            Set<String> oldPoints = Sets.newHashSet();
            Set<String> newPoints = Sets.newHashSet();
            for(IConnectionPoint point : transforming.getConnectionPoints()) {
                oldPoints.add(point.getName());
            }
            IPreTransform switcher = transforming.getExtension(IPreTransform.class);
            IModule newModule = switcher.doPreTransform(logger);
            for(IConnectionPoint point : newModule.getConnectionPoints()) {
                newPoints.add(point.getName());
            }
            // The symmetric difference holds names found on one side only. For old {clk, reset}
            // and new {clk, irq} it is {reset, irq}, and both names appear in a single error. Only
            // names are compared.
            Sets.SetView<String> remainingPoints = Sets.symmetricDifference(oldPoints, newPoints);
            if (!remainingPoints.isEmpty()) {
                // The mismatch is logged as an error, and the method still returns normally.
                MessageUtils.errorF(logger, transforming, EMessageID.GenerationRelated, GenerationMsgs.VIEW_TRANSFORM_MISMATCHED_INTERFACES, 
                        Joiner.on(", <br\\>").join(remainingPoints)); 
            }
        }
    }

}
