/* Stand-in for the host CAD tool's system under transformation: only the members the generator calls. */
package com.torrazo.sopcmodel.transforms.interfaces;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

public interface IMutableSystem extends IModule, IModuleSystem2 {

    void replaceElement(IElement oldElement, IElement newElement);
}
