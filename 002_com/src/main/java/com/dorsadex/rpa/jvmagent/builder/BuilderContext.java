/*
 * Precomputes two lookups for one component's whole hierarchy: a 1-based instance number for each
 * component, and a z-index. The constructor climbs to the topmost ancestor, reads all of that
 * root's children through ContainerReader, and feeds that single list to both the instance cache
 * and the ZIndexCalculator. Builders then query the context for each component they build.
 */
package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.rpa.jvmagent.data.ComponentReader;
import com.dorsadex.rpa.jvmagent.data.ContainerReader;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BuilderContext {

    private static final Logger logger = LoggerFactory.getLogger();

    private final Map<Component, Integer> instanceCache = new HashMap<>();
    private final ZIndexCalculator zIndexCalculator;

    public BuilderContext(Component component) {
        Assert.notNull(component);
        Container root = getRoot(component);
        // A parentless component that is not a Container has no root, so the list is empty and
        // every later instance lookup returns -1.
        List<Component> components = root == null
                ? Collections.emptyList()
                : new ContainerReader(root).getAllChildren();
        buildInstanceCache(components);
        zIndexCalculator = new ZIndexCalculator(components);
    }

    private void buildInstanceCache(List<Component> components) {
        for (int i = 0; i < components.size(); i++) {
            // List order decides numbering: the first component read gets 1 and the third gets 3.
            int instance = i + 1;
            instanceCache.put(components.get(i), instance);
        }
        logger.info("Instance cache has build for {} components.", components.size());
        logger.trace("Instance cache: {}.", instanceCache);
    }

    /**
     * Returns the instance of the component in the existing hierarchy. The first component is 1.
     *
     * @param component component.
     * @return component instance.
     */
    public int getInstance(Component component) {
        Integer instance = instanceCache.get(component);
        // -1 marks a component that was absent from the hierarchy read at construction, for
        // example one added afterwards.
        return instance == null ? -1 : instance;
    }

    /**
     * Returns the zIndex of the component in the existing hierarchy.
     *
     * @param component component.
     * @return zIndex.
     */
    public int getZIndex(Component component) {
        return zIndexCalculator.get(component);
    }

    /**
     * A component with no parent is its own root only if it is a Container; otherwise there is no
     * root.
     */
    private Container getRoot(Component component) {
        Container root = new ComponentReader(component).getParent().orElseNull();
        if (root == null) {
            return (component instanceof Container) ? (Container) component : null;
        } else {
            // Each step keeps the last non-null parent, so when the loop ends root holds the
            // topmost ancestor.
            for (Container parent = root; parent != null; ) {
                root = parent;
                parent = new ComponentReader(root).getParent().orElseNull();
            }
            return root;
        }
    }
}
