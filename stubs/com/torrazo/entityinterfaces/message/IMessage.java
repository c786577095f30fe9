/* Stand-in for the host CAD tool's message: only the members the generator calls. */
package com.torrazo.entityinterfaces.message;

public interface IMessage {

    EMessageLevel getLevel();

    String getObjectName();

    String getProblemDescription();
}
