/*
 * Computes a component's 1-based position in a depth-first listing of every component under its
 * topmost ancestor container. getIndexComponent finds that root with getRoot and flattens it with
 * getComponentList.
 */
package com.dorsadex.rpa.jvmagentlegacy.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class SwingUtils {

    private SwingUtils() {

    }

    /**
     * Returns -1 for a null component or for one that has no parent.
     */
    public static int getIndexComponent(Component component) {
        if (component != null) {
            Container root = getRoot(component);

            if (root != null) {
                List<Component> components = getComponentList(root);
                return components.indexOf(component) + 1;
            }
        }

        return -1;
    }

    private static Container getRoot(Component component) {
        Container root = component.getParent();

        if (root == null) {
            return null;
        }

        Container parentContainer = root;

        while (parentContainer != null) {
            root = parentContainer;
            parentContainer = parentContainer.getParent();
        }

        return root;
    }


    /**
     * Each child comes before its own descendants, so a root with children A (which holds B) and C
     * gives A, B, C.
     */
    public static List<Component> getComponentList(Container root) {
        List<Component> result = new ArrayList<Component>();

        for (Component component : root.getComponents()) {
            result.add(component);

            if (component instanceof Container) {
                Container container = (Container) component;
                List<Component> children = getComponentList(container);
                result.addAll(children);
            }
        }

        return result;
    }
}
