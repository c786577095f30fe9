/*
 * Builds InstanceData from an IModule, with a parent module supplied separately.
 */
package com.torrazo.sopc.generator.tree;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopc.generator.systemview.InstanceData;

public interface IInstanceDataBuilder {
    InstanceData build(IModule module);

    void setParent(IModule parent);
}
