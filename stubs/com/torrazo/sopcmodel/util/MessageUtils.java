/* Stand-in for the host CAD tool's message helpers: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import java.util.Arrays;
import java.util.IllegalFormatException;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.StringResource;

public class MessageUtils {

    public static void errorF(IMessageLogger logger, Object source, EMessageID id, Object format, Object... args) {
        logF(logger, EMessageLevel.Error, source, id, format, args);
    }

    public static void warningF(IMessageLogger logger, Object source, EMessageID id, Object format, Object... args) {
        logF(logger, EMessageLevel.Warning, source, id, format, args);
    }

    public static void infoF(IMessageLogger logger, Object source, EMessageID id, Object format, Object... args) {
        logF(logger, EMessageLevel.Info, source, id, format, args);
    }

    public static void debugF(IMessageLogger logger, Object source, EMessageID id, Object format, Object... args) {
        logF(logger, EMessageLevel.Debug, source, id, format, args);
    }

    private static void logF(IMessageLogger logger, EMessageLevel level, Object source, EMessageID id,
            Object format, Object... args) {
        if (logger == null) {
            return;
        }
        Message message = Message.create(id);
        message.setLevel(level);
        message.setObject(source);
        message.setProblemDescription(formatText(format, args));
        logger.receiveMessage(message);
    }

    private static String formatText(Object format, Object... args) {
        String pattern;
        if (format instanceof Enum) {
            pattern = StringResource.getResourceString(format);
        } else {
            pattern = String.valueOf(format);
        }
        try {
            return String.format(pattern, args == null ? new Object[0] : args);
        } catch (IllegalFormatException e) {
            if (args == null || args.length == 0) {
                return pattern;
            }
            return pattern + " " + Arrays.toString(args);
        }
    }
}
