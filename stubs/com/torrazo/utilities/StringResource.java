/* Stand-in for the host CAD tool's string resources: only the members the generator calls. */
package com.torrazo.utilities;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringResource {

    public static String getResourceString(Object key) {
        if (key == null) {
            return null;
        }
        Class<?> keyClass;
        String keyName;
        if (key instanceof Enum) {
            Enum<?> constant = (Enum<?>) key;
            keyClass = constant.getDeclaringClass();
            keyName = constant.name();
        } else {
            keyClass = key.getClass();
            keyName = key.toString();
        }
        String packageName = keyClass.getPackageName();
        String bundleName = packageName.isEmpty() ? keyClass.getSimpleName() : packageName + "." + keyClass.getSimpleName();
        return getResourceBundleValue(bundleName, keyName, keyName, keyClass.getClassLoader());
    }

    public static String getResourceBundleValue(String bundleName, String key, String defaultValue) {
        return getResourceBundleValue(bundleName, key, defaultValue, StringResource.class.getClassLoader());
    }

    private static String getResourceBundleValue(String bundleName, String key, String defaultValue,
            ClassLoader loader) {
        if (bundleName == null || key == null) {
            return defaultValue;
        }
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }
}
