/*
 * Lists by name the runtime class of an object and all its superclasses, most specific first. The
 * list is cached per Class in one shared instance. `hasClass` uses that list to test by string
 * whether an object is, or extends, a named class. The class in question never has to be
 * referenced directly.
 */
package com.dorsadex.rpa.jvmagent.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ClassChainHandler {

    /**
     * Weak keys let a cached entry go once its Class is no longer strongly reachable.
     */
    private final Map<Class<?>, List<String>> classNameCache = new WeakHashMap<>();

    private ClassChainHandler() {
    }

    private static class ServiceHolder {
        private static final ClassChainHandler HOLDER_INSTANCE = new ClassChainHandler();
    }

    public static ClassChainHandler getInstance() {
        return ServiceHolder.HOLDER_INSTANCE;
    }

    public List<String> classes(Object object) {
        if (object == null) {
            // Gives an empty list for null, so `hasClass` returns false for a null object.
            return Collections.emptyList();
        }
        Class<?> clazz = object.getClass();
        List<String> classes = classNameCache.get(clazz);
        if (classes == null) {
            classes = getClassNamesChain(object);
            classNameCache.put(clazz, classes);
        }
        return classes;
    }

    /**
     * Only superclasses are walked, never interfaces; for an ArrayList the chain is
     * java.util.ArrayList, java.util.AbstractList, java.util.AbstractCollection, java.lang.Object.
     */
    private List<String> getClassNamesChain(Object object) {
        List<String> classes = new ArrayList<>();
        Class<?> clazz = object.getClass();
        do {
            classes.add(clazz.getName());
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        return classes;
    }

    public static boolean hasClass(Object object, String className) {
        List<String> classes = getInstance().classes(object);
        // Compares fully qualified names exactly, so a simple name such as "JTable" never matches.
        return classes.contains(className);
    }
}
