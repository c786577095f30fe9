/* Stand-in for the host CAD tool's general helpers: only the members the generator calls. */
package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utilities {

    public static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static <T> List<T> nonNull(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> Collection<T> nonNull(Collection<T> collection) {
        return collection == null ? new ArrayList<T>() : collection;
    }

    public static <K, V> Map<K, V> nonNull(Map<K, V> map) {
        return map == null ? new HashMap<K, V>() : map;
    }

    @SafeVarargs
    public static <T> List<T> list(T... items) {
        if (items == null) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(Arrays.asList(items));
    }

    public static <E extends Enum<E>> E valueOf(Class<E> enumClass, Object value) {
        if (enumClass == null || value == null) {
            return null;
        }
        String name = value instanceof Enum ? ((Enum<?>) value).name() : value.toString().trim();
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return null;
    }
}
