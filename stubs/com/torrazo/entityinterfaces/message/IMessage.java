/* Stand-in for the host CAD tool's message: only the members the generator calls. */
package com.torrazo.entityinterfaces.message;

public interface IMessage {

    EMessageID getMessageID();

    EMessageLevel getLevel();

    String getObjectName();

    String getProblemDescription();
}
