/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String), which
 * is looked up once when the class loads. If the class or method can't be found, or a call throws,
 * the getters return an empty string or the caller's default instead of failing.
 */
package com.tormeren.base.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProperties {

    /**
     * Null when the lookup failed, and both getters check it before invoking.
     */
    private static final Method getStringProperty = getMethod(getClass("android.os.SystemProperties"));

    private static Class<?> getClass(String name) {
        try {
            Class<?> clazz = Class.forName(name);
            if (clazz == null) {
                throw new ClassNotFoundException();
            }
            return clazz;
        } catch (ClassNotFoundException e) {
            try {
                // Used when Class.forName throws: the lookup is retried through the system class
                // loader.
                return ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException ex) {
                return null;
            }
        }
    }

    private static Method getMethod(Class<?> clazz) {
        if (clazz == null)
            return null;
        try {
            return clazz.getMethod("get", String.class);
        } catch (Exception e) {
        }
        return null;
    }

    public static String get(String key) {
        if (getStringProperty != null) {
            try {
                // The target is a static method, so the receiver is null.
                Object value = getStringProperty.invoke(null, key);
                return value == null ? "" : trimToEmpty(value.toString());
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static String get(String key, String defaultValue) {
        if (getStringProperty != null) {
            try {
                // A missing, empty or whitespace-only value yields defaultValue, and any other
                // value comes back trimmed.
                return defaultString(trimToNull((String) getStringProperty.invoke(null, key)), defaultValue);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    private static String trimToNull(String str) {
        String ts = trim(str);
        return TextUtils.isEmpty(ts) ? null : ts;
    }

    private static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    private static String trim(String str) {
        return str == null ? null : str.trim();
    }

    private static String defaultString(String str, String defaultStr) {
        return str == null ? defaultStr : str;
    }
}
