/* Stand-in for the host CAD tool's message logger: only the members the generator calls. */
package com.torrazo.entityinterfaces.message;

public interface IMessageLogger {

    void receiveMessage(IMessage message);
}
