/*
 * Finds the class used to name an AWT component and returns its simple or fully qualified name; an
 * anonymous class is swapped for its direct superclass.
 */
package com.dorsadex.rpa.jvmagentlegacy.util;

import java.awt.Component;

public final class AwtUtils {

    private AwtUtils() {

    }


    public static Class getComponentClass(Component component) {
        Class<?> targetClass = component.getClass();

        // An anonymous subclass, for example new JButton() {...}, is reported as JButton.
        if (targetClass.isAnonymousClass()) {
            targetClass = targetClass.getSuperclass();
        }
        return targetClass;
    }

    public static String getComponentClassName(Component component) {
        Class<?> targetClass = getComponentClass(component);
        return targetClass.getSimpleName();
    }

    public static String getComponentFullClassName(Component component) {
        Class<?> targetClass = getComponentClass(component);
        return targetClass.getName();
    }
}
