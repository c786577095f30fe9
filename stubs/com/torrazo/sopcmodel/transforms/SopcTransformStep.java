/* Stand-in for the host CAD tool's base class of bean transform steps: only the members the generator calls. */
package com.torrazo.sopcmodel.transforms;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.transforms.interfaces.IMutableSystem;
import com.torrazo.sopcmodel.transforms.interfaces.ITransformStep;

public abstract class SopcTransformStep implements ITransformStep {

    private final BeanElementClass<?> elementClass;
    private IMutableSystem system;

    protected SopcTransformStep(BeanElementClass<?> elementClass) {
        this.elementClass = elementClass;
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

    @Override
    public String toString() {
        return elementClass == null ? getClass().getSimpleName() : elementClass.getName();
    }
}
