/* Stand-in for the host CAD tool's message: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class Message implements IMessage {

    private EMessageLevel level;
    private Object object;
    private String problemDescription;

    private Message() {
    }

    /** A message of the given kind; the stand-in keeps no kind, as no reader asks for it. */
    public static Message create(EMessageID messageID) {
        return new Message();
    }

    @Override
    public EMessageLevel getLevel() {
        return level;
    }

    public void setLevel(EMessageLevel level) {
        this.level = level;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String getObjectName() {
        if (object == null) {
            return null;
        }
        if (object instanceof IElement) {
            return ((IElement) object).getName();
        }
        return object.toString();
    }

    @Override
    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription;
    }

    public static String messageToString(IMessage message) {
        if (message == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        EMessageLevel level = message.getLevel();
        result.append(level == null ? EMessageLevel.Info.name() : level.name());
        result.append(": ");
        String objectName = message.getObjectName();
        if (objectName != null && !objectName.trim().isEmpty()) {
            result.append(objectName).append(": ");
        }
        String description = message.getProblemDescription();
        result.append(description == null ? "" : description);
        return result.toString();
    }

    @Override
    public String toString() {
        return messageToString(this);
    }
}
