/*
 * Assigns z-index values to popup menus, internal frames and all their descendants, so callers can
 * rank components that overlap. The constructor fills the cache once, and get() only reads it. A
 * popup and its children get Integer.MAX_VALUE. An internal frame and its children get
 * Integer.MAX_VALUE minus the frame's z-order in its parent, so the frontmost frame, with z-order
 * 0, ranks highest.
 */
package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.rpa.jvmagent.data.ComponentReader;
import com.dorsadex.rpa.jvmagent.data.ContainerReader;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;

/**
 * A helper class to calculate Z-Order for a list of AWT components.
 */
final class ZIndexCalculator {

    private static final Logger logger = LoggerFactory.getLogger();

    private final Map<Component, Integer> zIndexCache = new HashMap<>();

    ZIndexCalculator(final List<Component> components) {
        initCache(components);
    }

    private void initCache(final List<Component> components) {
        logger.debug("Initializing zIndexCache for {} components.", components.size());

        final List<JPopupMenu> menuComponents = new ArrayList<>();
        final List<JInternalFrame> internalFrames = new ArrayList<>();

        components.forEach((component) -> {
            if (component instanceof JPopupMenu) {
                menuComponents.add((JPopupMenu) component);
            } else if (component instanceof JInternalFrame) {
                internalFrames.add((JInternalFrame) component);
            }
        });

        // Frames are cached after menus, so a component reached from both ends with the frame's
        // value.
        processMenuComponents(menuComponents);
        processInternalFrames(internalFrames);

        logger.info("zIndexCache has build for {} components.", components.size());
        logger.trace("zIndexCache: {}.", zIndexCache);
    }

    private void processMenuComponents(final List<JPopupMenu> menuComponents) {
        for (final JPopupMenu menuComponent : menuComponents) {
            cacheContainerZIndex(menuComponent, Integer.MAX_VALUE);
        }
    }

    private void processInternalFrames(final List<JInternalFrame> internalFrames) {
        for (final JInternalFrame internalFrame : internalFrames) {
            final Container parent = new ComponentReader(internalFrame).getParent().orElseNull();
            if (parent != null) {
                // A z-order below zero is skipped, so that frame and its children stay uncached. A
                // frame at z-order 2 gets Integer.MAX_VALUE - 2.
                final int zOrder = parent.getComponentZOrder(internalFrame);
                if (zOrder >= 0) {
                    final int zIndex = Integer.MAX_VALUE - zOrder;
                    cacheContainerZIndex(internalFrame, zIndex);
                }
            }
        }
    }

    private void cacheContainerZIndex(final Container container, final int zIndex) {
        zIndexCache.put(container, zIndex);

        // Every descendant shares the container's index. A later put for the same component
        // overwrites an earlier one.
        for (final Component childComponent : new ContainerReader(container).getAllChildren()) {
            zIndexCache.put(childComponent, zIndex);
        }
    }

    int get(final Component component) {
        final Integer zIndex = zIndexCache.get(component);
        // Components missing from the cache get 0, which is below any cached value.
        return zIndex == null ? 0 : zIndex;
    }
}
