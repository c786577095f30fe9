/* Stand-in for the host CAD tool's IPreTransform extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public interface IPreTransform {
    IModule doPreTransform(IMessageLogger logger);
}
