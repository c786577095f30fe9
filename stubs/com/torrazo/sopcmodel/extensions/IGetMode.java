/* Stand-in for the host CAD tool's extension giving a module's mode: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

public interface IGetMode {

    enum EMode {
        STATIC
    }

    EMode getMode();
}
