package com.dorsadex.rpa.jvmagentlegacy.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A caching service that is capable to return the names of all the classes of an object
 * beginning from the most specific class and up along the superclass chain.
 * <p/>
 * Implementation note: Singleton
 */
public class ClassChainHandler {
    /**
     * The hashmap with weak keys to avoid memory leaks
     */
    private final Map<Class<?>, List<String>> classNameCache = new WeakHashMap<Class<?>, List<String>>();

    private ClassChainHandler() {
        //Enforce the singleton
    }

    /**
     * Holder to avoid the need for using a lock during the initialization
     */
    private static class ServiceHolder {
        private static final ClassChainHandler HOLDER_INSTANCE = new ClassChainHandler();
    }

    /**
     * The means of accessing the instance.
     *
     * @return instance of ClassChainHandler
     */
    public static ClassChainHandler getInstance() {
        return ServiceHolder.HOLDER_INSTANCE;
    }

    /**
     * Get a list of the class names the object specified represents
     *
     * @param object object in question
     * @return a list of class names, or an empty list if the object is null
     */
    public List<String> classes(Object object) {
        // A null object yields an empty list, so hasClass reports false for it.
        if (object == null) {
            return Collections.emptyList();
        }

        final Class<?> clazz = object.getClass();
        // The cached list is shared by every caller for this class, so callers must not modify it.
        List<String> classes = classNameCache.get(clazz);
        if (classes == null) {
            classes = getClassNamesChain(object);
            // Keys are held weakly, so an entry can go once its class is unloaded.
            classNameCache.put(clazz, classes);
        }
        return classes;
    }

    /**
     * Get all the names of the classes that the object specified represents,
     * starting with the object's own class and followed by each of its superclasses.
     *
     * @param object the object in question, not null
     * @return a list of class names
     */
    private List<String> getClassNamesChain(Object object) {
        // Only superclasses are listed, never interfaces. For a String the result is
        // "java.lang.String", "java.lang.Object".
        final List<String> classes = new ArrayList<String>();

        Class<?> clazz = object.getClass();

        //Process the chain starting by the object class up to the most top super class
        do {
            classes.add(clazz.getName());
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        return classes;
    }

    /**
     * Check if the provided object is of or has an ancestor class with the name specified.
     *
     * @param object An object in question
     * @param className an FQCN of a class to look for
     * @return true - if the class found in the object's ancestors, false otherwise.
     */
    public static boolean hasClass(Object object, String className) {
        // Names are compared as plain strings, so the class named need not be loadable here.
        final List<String> classes = ClassChainHandler.getInstance().classes(object);
        return classes.contains(className);
    }
}
