/* Stand-in for the host CAD tool's IGenerateCallbacks: the first generation callbacks, only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;

import java.io.IOException;
import java.io.OutputStream;

public interface IGenerateCallbacks {

    enum FileCategory {
    }

    interface IInstantiationInfo {
        String getChildModuleName();
    }

    OutputStream getOutputStream(String fileName, FileType type, FileCategory category) throws IOException;

    IInstantiationInfo triggerChildInstantiation(IModule module, FileType language);
}
