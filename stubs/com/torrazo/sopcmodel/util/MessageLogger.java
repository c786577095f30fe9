/* Stand-in for the host CAD tool's message logger: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import java.util.ArrayList;
import java.util.List;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class MessageLogger implements IMessageLogger {

    private final List<IMessage> messages = new ArrayList<IMessage>();
    private IMessageLogger teeLogger;

    protected MessageLogger() {
    }

    public static MessageLogger create() {
        return new MessageLogger();
    }

    public void setTeeLogger(IMessageLogger teeLogger) {
        this.teeLogger = teeLogger;
    }

    @Override
    public void receiveMessage(IMessage message) {
        if (message == null) {
            return;
        }
        messages.add(message);
        if (teeLogger != null && teeLogger != this) {
            teeLogger.receiveMessage(message);
        }
    }

    public List<IMessage> getMessages() {
        return new ArrayList<IMessage>(messages);
    }

    public int getErrorCount() {
        int count = 0;
        for (IMessage message : messages) {
            if (message.getLevel() == EMessageLevel.Error) {
                count++;
            }
        }
        return count;
    }
}
