/*
 * Checks by class name whether a component is, or extends, the DTree class, so that class is never
 * referenced directly.
 */
package com.dorsadex.rpa.jvmagent.util;

import java.awt.Component;

public class EwtUtils {

    public static final String DTREE_CLASS_NAME = "oracle.ewt.dTree.DTree";

    private EwtUtils() {
    }

    public static boolean isDTree(Component component) {
        return ClassChainHandler.hasClass(component, DTREE_CLASS_NAME);
    }
}
