package com.dorsadex.rpa.jvmagentlegacy.util;

import java.util.Enumeration;
import java.util.Vector;

public class CollectionUtils {

    /**
     * Helper method to wrap unknown type object in Enumerator as null will
     * skip enumeration.
     *
     * @param o object to wrap
     * @return enumerator
     */
    public static Enumeration wrapObject(Object o) {
        // A null object gives an empty enumeration rather than one holding null.
        Vector container = new Vector(1);
        if (o != null) {
            container.add(o);
        }
        return container.elements();
    }
}
