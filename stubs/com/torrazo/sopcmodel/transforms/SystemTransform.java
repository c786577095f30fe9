/* Stand-in for the host CAD tool's system transformer: runs a transform step on a copy of a system and of its subsystems. */
package com.torrazo.sopcmodel.transforms;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.transforms.interfaces.ITransformStep;

import java.util.ArrayList;
import java.util.List;

public class SystemTransform {

    private final IModule system;
    private final ITransformStep step;
    private final ILibrarian librarian;
    private final IMessageLogger logger;
    private boolean leafTransform;

    public SystemTransform(IModule system, ITransformStep step, ILibrarian librarian, IMessageLogger logger) {
        this.system = system;
        this.step = step;
        this.librarian = librarian;
        this.logger = logger;
    }

    public void setLeafTransform(boolean leafTransform) {
        this.leafTransform = leafTransform;
    }

    public IModule doRecursiveTransform() {
        if (system == null) {
            return null;
        }
        return transform(system);
    }

    private IModule transform(IModule module) {
        if (module.getExtension(IModuleSystem2.class) == null) {
            if (leafTransform) {
                step.execute(new Ensemble(module), logger);
            }
            return module;
        }
        Ensemble copy = new Ensemble(module);
        List<IModule> children = new ArrayList<IModule>(copy.getModules());
        for (IModule child : children) {
            IModule transformedChild = transform(child);
            if (transformedChild != child) {
                copy.replaceElement(child, transformedChild);
            }
        }
        step.execute(copy, logger);
        return copy;
    }
}
