/* Stand-in for the host CAD tool's IPreGenerationModuleUpdater extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

public interface IPreGenerationModuleUpdater {
    void performUpdate(IMessageLogger logger);
}
