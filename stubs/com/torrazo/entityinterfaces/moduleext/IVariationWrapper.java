/* Stand-in for the host CAD tool's IVariationWrapper extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IModule;

public interface IVariationWrapper {
    IModule getInnnerModule();

    boolean isKeepWithParent();
}
