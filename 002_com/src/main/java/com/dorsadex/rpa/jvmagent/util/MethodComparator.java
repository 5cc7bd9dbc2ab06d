/*
 * Orders reflected methods first by parameter count, then by name when neither takes parameters,
 * and otherwise by their concatenated parameter type names. ReflectionUtils sorts declared methods
 * with it, so a lookup by name and count picks its first match in a fixed order.
 */
package com.dorsadex.rpa.jvmagent.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Comparator;

final class MethodComparator
        implements Comparator<Method>, Serializable {

    @Override
    public int compare(Method m1, Method m2) {
        if (m1.equals(m2)) {
            return 0;
        }
        // Counts are small and non-negative, so subtracting them cannot overflow.
        int paramsDiff = m1.getParameterTypes().length - m2.getParameterTypes().length;
        if (paramsDiff != 0) {
            return paramsDiff;
        }
        if (m1.getParameterTypes().length == 0) {
            return m1.getName().compareTo(m2.getName());
        }
        // For (int, String) the key is "intjava.lang.String", which sorts before
        // "java.lang.Stringint" for (String, int).
        return paramsString(m1).compareTo(paramsString(m2));
    }

    private String paramsString(Method method) {
        StringBuilder builder = new StringBuilder();
        for (Class<?> type : method.getParameterTypes()) {
            builder.append(type.getName());
        }
        return builder.toString();
    }
}
