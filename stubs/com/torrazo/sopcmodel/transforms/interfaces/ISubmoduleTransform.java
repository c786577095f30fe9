/* Stand-in for the host CAD tool's interface of file sets that transform the submodule they generate: only the members the generator calls. */
package com.torrazo.sopcmodel.transforms.interfaces;

import com.torrazo.entityinterfaces.IModule;

public interface ISubmoduleTransform {

    void setTransformName(String transformName);

    IModule getTransformedModule();
}
