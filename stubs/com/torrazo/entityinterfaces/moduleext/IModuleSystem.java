/* Stand-in for the host CAD tool's IModuleSystem extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IModule;

import java.util.List;

public interface IModuleSystem {
    List<IModule> getModules();
}
