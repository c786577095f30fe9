/* Stand-in for the host CAD tool's element helpers: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo.ESystemInfoType;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.utilities.Utilities;

public class ElementUtils {

    private static final Pattern SPEED_GRADE = Pattern.compile(".*[CIEAM](\\d+)[A-Z]*$");

    public static EFileKind fileTypeToKind(FileType type) {
        EFileKind kind = Utilities.valueOf(EFileKind.class, type);
        return kind == null ? EFileKind.OTHER : kind;
    }

    public static Object createElement(ILibrarian librarian, Class<?> type, String name, IVersion version,
            IMessageLogger logger) {
        if (librarian == null || name == null) {
            return null;
        }
        ICatalogCard card = librarian.findCatalogCard(type, null, name, version, logger);
        if (!(card instanceof IElementClass)) {
            MessageUtils.errorF(logger, name, EMessageID.Other, "No %s named %s is in the library",
                    type == null ? "element" : type.getSimpleName(), name);
            return null;
        }
        Object element = ((IElementClass<?>) card).newInstance();
        if (type != null && !type.isInstance(element)) {
            MessageUtils.errorF(logger, name, EMessageID.Other, "The library element %s is not a %s",
                    name, type.getSimpleName());
            return null;
        }
        return element;
    }

    public static String getKindName(IElement element) {
        if (element == null || element.getElementClass() == null) {
            return null;
        }
        return element.getElementClass().getName();
    }

    public static IParameterDescriptor getParameterDescriptor(IElement element, String name) {
        if (element == null || name == null) {
            return null;
        }
        for (IParameterDescriptor pd : element.getParameterDescriptors()) {
            if (name.equals(pd.getName())) {
                return pd;
            }
        }
        return null;
    }

    public static IParameterDescriptor findSystemInfoParameter(IElement element, ESystemInfoType type) {
        List<IParameterDescriptor> found = findAllSystemInfoParametersOfType(element, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<IParameterDescriptor> findAllSystemInfoParametersOfType(IElement element,
            ESystemInfoType type) {
        List<IParameterDescriptor> result = new ArrayList<IParameterDescriptor>();
        if (element == null) {
            return result;
        }
        for (IParameterDescriptor pd : element.getParameterDescriptors()) {
            IParameterRequestSystemInfo request = pd.getExtension(IParameterRequestSystemInfo.class);
            if (request != null && request.getSystemInfoType() == type) {
                result.add(pd);
            }
        }
        return result;
    }

    public static String findSystemInfoValueString(IElement element, ESystemInfoType type) {
        IParameterDescriptor pd = findSystemInfoParameter(element, type);
        if (pd == null) {
            return null;
        }
        return element.getValueString(pd.getName());
    }

    public static String getSystemInfoArg(IParameterDescriptor pd) {
        if (pd == null) {
            return null;
        }
        IParameterRequestSystemInfo request = pd.getExtension(IParameterRequestSystemInfo.class);
        return request == null ? null : request.getSystemInfoArg();
    }

    public static String getPartTrait(String trait, String deviceFamily, String deviceName) {
        if (trait == null) {
            return null;
        }
        String name = trait.startsWith("part.") ? trait.substring("part.".length()) : trait;
        switch (name) {
            case "DEVICE":
                return deviceName;
            case "DEVICE_FAMILY":
                return deviceFamily;
            case "DEVICE_SPEEDGRADE":
                if (deviceName == null) {
                    return null;
                }
                Matcher matcher = SPEED_GRADE.matcher(deviceName.trim().toUpperCase());
                return matcher.matches() ? matcher.group(1) : null;
            default:
                return null;
        }
    }
}
