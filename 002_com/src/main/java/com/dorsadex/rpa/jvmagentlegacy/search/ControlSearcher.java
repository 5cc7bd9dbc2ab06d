package com.dorsadex.rpa.jvmagentlegacy.search;

import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.criteria.DescriptorMatcher;
import com.dorsadex.rpa.jvmagentlegacy.criteria.DescriptorMatcherProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class ControlSearcher {

    /*
     * Searches given window with given descriptor.
     * Returns found component, or Null
     */
    public static Component findControl(Window window, Descriptor descriptor) {
        final List<Component> componentList = findControls(window, descriptor);
        if (!componentList.isEmpty()) {
            return componentList.get(0);
        } else {
            return null;
        }
    }

    /*
     * Searches given window with given descriptor.
     * Returns found components.
     */
    public static List<Component> findControls(Window window, Descriptor descriptor) {
        final Component[] components = getComponents(window);
        return findControls(components, descriptor);
    }

    /*
     * Searches the given components and their children recursively with given descriptor.
     * Returns found components.
     */
    private static List<Component> findControls(Component[] components, Descriptor descriptor) {
        // Pre-order traversal: a container is added before its descendants, so findControl returns
        // the outermost, earliest match. The window itself is never tested, only its descendants.
        final List<Component> result = new ArrayList<Component>();
        for (Component component : components) {
            if (matches(component, descriptor)) {
                result.add(component);
            }
            if (component instanceof Container) {
                Container container = (Container) component;
                List<Component> children = findControls(container.getComponents(), descriptor);
                result.addAll(children);
            }
        }
        return result;
    }

    /*
     * returns true if the given component matches the given descriptor
     */
    public static boolean matches(Component component, Descriptor descriptor) {
        // nonempty descriptor has to be provided, otherwise we do not know what to search by
        if (descriptor.isEmpty()) {
            return false;
        }

        // The matcher list is rebuilt for each component tested.
        final List<DescriptorMatcher> matcherList
                = new DescriptorMatcherProvider(descriptor).getMatcherList();

        for (DescriptorMatcher matcher : matcherList) {
            if (!matcher.matches(component, descriptor)) {
                return false;
            }
        }

        return true;
    }

    private static Component[] getComponents(Window window) {
        // The component list is read under the AWT tree lock so the hierarchy cannot change while
        // it is copied.
        synchronized (window.getTreeLock()) {
            return window.getComponents();
        }
    }
}
