/*
 * Calls methods and reads fields by name through reflection, forcing access on non-public members.
 * Each lookup starts at the target's runtime class and walks up the superclass chain, checking
 * declared members only. The most-derived declaration therefore wins, and interfaces are not
 * searched. Methods are found either by exact parameter types or by name and argument count. The
 * count-based lookup sorts declared methods with MethodComparator before scanning them. Any
 * failure to find, invoke or read is raised as IllegalStateException, with the underlying
 * exception as its cause.
 */
package com.dorsadex.rpa.jvmagent.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectionUtils {

    /**
     * Shared empty arrays used for calls with no parameters.
     */
    public static final Class[] EMPTY_PARAMS_TYPES = new Class[0];
    public static final Object[] EMPTY_ARGS = new Object[0];

    private ReflectionUtils() {
    }

    public static <T> T invokeMethod(Object target, String methodName, Class<T> returnType) {
        // Matches only a method that declares exactly zero parameters.
        return invokeMethod(target, methodName, returnType, EMPTY_PARAMS_TYPES, EMPTY_ARGS);
    }

    public static <T> T invokeMethod(Object target, String methodName, Class<T> returnType,
                                     Class<?>[] parametersTypes, Object[] args) {
        Method targetMethod = findMethod(target, methodName, parametersTypes);
        if (targetMethod == null) {
            throw new IllegalStateException(String.format(
                    "Unable to find method '%s' for object '%s'", methodName, target));
        }
        return invokeMethod(targetMethod, target, args, returnType);
    }

    /*
        The method is looked up by name and parameter count only, not by argument types.
     */
    public static <T> T invokeMethod(Object target, String methodName, Class<T> returnType, Object... args) {
        // With overloads of equal count, the first one in MethodComparator order is taken whatever
        // the arguments are; for foo(int) and foo(String), "int" sorts first, so foo(int) is
        // chosen, and a String argument then fails inside invoke.
        Method targetMethod = findMethod(target.getClass(), methodName, args.length);
        if (targetMethod == null) {
            throw new IllegalStateException(String.format(
                    "Unable to find method '%s' for object '%s'", methodName, target));
        }
        return invokeMethod(targetMethod, target, args, returnType);
    }

    public static <T> T invokeMethod(Method targetMethod, Object target, Object[] args, Class<T> returnType) {
        try {
            // Lets private, protected and package-private methods be called; the flag is set on
            // this Method object.
            if (!targetMethod.isAccessible()) {
                targetMethod.setAccessible(true);
            }
            Object result = targetMethod.invoke(target, args);
            // Invoke boxes primitive results, so returnType must be the wrapper: Integer.class
            // works, but int.class.cast throws for any non-null value; a void method yields null,
            // which casts to any type.
            return returnType.cast(result);
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Unable to invoke method '%s'", targetMethod), e);
        }
    }

    protected static Method findMethod(Class<?> targetType, String methodName, int paramsCount) {
        if (targetType == null) {
            return null;
        }
        Method[] declaredMethods = targetType.getDeclaredMethods();
        // Sorting makes the scan below hit overloads in a fixed order.
        Arrays.sort(declaredMethods, new MethodComparator());

        for (Method method : declaredMethods) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == paramsCount) {
                return method;
            }
        }
        // Recursion ends after java.lang.Object, whose superclass is null, giving null.
        return findMethod(targetType.getSuperclass(), methodName, paramsCount);
    }

    protected static Method findMethod(Class<?> targetType, String methodName, Class<?>[] parametersTypes,
                                       boolean includeInherited) {
        if (targetType == null) {
            return null;
        }
        for (Method method : targetType.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                // Requires identical parameter types, so a lookup with String.class does not find
                // foo(Object).
                if (Arrays.equals(parametersTypes, method.getParameterTypes())) {
                    return method;
                }
            }
        }
        if (includeInherited) {
            return findMethod(targetType.getSuperclass(), methodName, parametersTypes, true);
        }
        return null;
    }

    public static Method findMethod(Object target, String methodName, Class<?>[] parametersTypes) {
        // Target must not be null; its runtime class is searched first, so a subclass override is
        // found before the inherited method.
        return findMethod(target.getClass(), methodName, parametersTypes, true);
    }

    protected static Field findField(Class<?> targetType, String fieldName, boolean includeInherited) {
        if (targetType == null) {
            return null;
        }
        // A field redeclared in a subclass is found before the superclass field of the same name.
        for (Field field : targetType.getDeclaredFields()) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        if (includeInherited) {
            return findField(targetType.getSuperclass(), fieldName, true);
        }
        return null;
    }

    protected static Field findField(Class<?> targetType, String fieldName) {
        return findField(targetType, fieldName, true);
    }

    protected static <T> T getFieldValue(Field targetField, Object target, Class<T> returnType) {
        try {
            if (!targetField.isAccessible()) {
                targetField.setAccessible(true);
            }
            // For a static field the target argument is ignored by Field.get.
            Object result = targetField.get(target);
            // As with methods, a primitive field value is boxed, so returnType must be its wrapper
            // class.
            return returnType.cast(result);
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Unable to read field '%s'", targetField), e);
        }
    }

    public static <T> T getFieldValue(Object target, String fieldName, Class<T> returnType) {
        Field targetField = findField(target.getClass(), fieldName);
        if (targetField == null) {
            throw new IllegalStateException(String.format(
                    "Unable to find field '%s' for object '%s'", fieldName, target));
        }
        return getFieldValue(targetField, target, returnType);
    }
}
