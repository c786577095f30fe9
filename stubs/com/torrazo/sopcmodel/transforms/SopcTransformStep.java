/* Stand-in for the host CAD tool's base class of bean transform steps: only the members the generator calls. */
package com.torrazo.sopcmodel.transforms;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.transforms.interfaces.IMutableSystem;
import com.torrazo.sopcmodel.transforms.interfaces.ITransformStep;

public abstract class SopcTransformStep implements ITransformStep {

    private IMutableSystem system;

    /** A step of the given element class (the host's library entry it was created from). */
    protected SopcTransformStep(BeanElementClass<?> elementClass) {
    }

    @Override
    public void execute(IMutableSystem system, IMessageLogger logger) {
        this.system = system;
        try {
            doExecute(logger);
        } finally {
            this.system = null;
        }
    }

    protected IMutableSystem getSystem() {
        return system;
    }

    public abstract void doExecute(IMessageLogger logger);
}
