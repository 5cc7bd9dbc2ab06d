package com.dorsadex.rpa.jvmagentlegacy.util;

import com.dorsadex.rpa.jvmagent.util.ReflectionUtils;

/**
 * Reflective calls of the legacy search. A method that is missing or fails gives null, so
 * callers can probe components for optional methods such as getTitle.
 */
public final class RPAUtils {

    private RPAUtils() {
    }

    public static Object callMethodWithoutParams(Object target, String methodName) {
        return call(target, methodName);
    }

    public static Object callMethodWith1Param(Object target, String methodName, Object arg) {
        return call(target, methodName, arg);
    }

    public static String paramToString(Object param) {
        return String.valueOf(param);
    }

    private static Object call(Object target, String methodName, Object... args) {
        try {
            return ReflectionUtils.invokeMethod(target, methodName, Object.class, args);
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
