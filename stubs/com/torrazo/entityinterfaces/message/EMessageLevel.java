/* Stand-in for the host CAD tool's message levels: only the members the generator calls. */
package com.torrazo.entityinterfaces.message;

public enum EMessageLevel {
    Error,
    Warning,
    Info,
    Debug
}
