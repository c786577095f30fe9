/* Stand-in for the host CAD tool's general helpers: only the members the generator calls. */
package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.EnumUtils;

import com.google.common.collect.Lists;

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
        return items == null ? new ArrayList<T>() : Lists.newArrayList(items);
    }

    public static <E extends Enum<E>> E valueOf(Class<E> enumClass, Object value) {
        if (enumClass == null || value == null) {
            return null;
        }
        String name = value instanceof Enum ? ((Enum<?>) value).name() : value.toString().trim();
        E exact = EnumUtils.getEnum(enumClass, name);
        return exact != null ? exact : EnumUtils.getEnumIgnoreCase(enumClass, name);
    }
}
