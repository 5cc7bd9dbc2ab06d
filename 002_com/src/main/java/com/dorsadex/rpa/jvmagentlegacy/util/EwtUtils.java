/*
 * Reports whether a component's class or any superclass has the DTREE_CLASS_NAME name, using the
 * cached class-name chain; a null component gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.util;

import java.awt.Component;

public class EwtUtils {

    private static final String DTREE_CLASS_NAME = "oracle.ewt.dTree.DTree";

    private EwtUtils() {

    }

    public static boolean isDTree(Component component) {
        return ClassChainHandler.hasClass(component, DTREE_CLASS_NAME);
    }
}
