/*
 * Finds the component inside a container hierarchy whose generated meta id matches a requested
 * meta string. The search is depth-first and pre-order: each child of `container.getComponents()`
 * is tested before its own children are searched. Only components whose class chain contains the
 * class named in the meta are compared at all. A candidate matches when its generated id equals
 * the meta ignoring legacy parts, or when it is a JTable, JTree, JTabbedPane or DTree whose
 * searcher reports that it holds the meta. The first match in child order is returned, or null
 * when nothing matches.
 */
package com.dorsadex.rpa.jvmagent.util;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.meta.ComponentMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.meta.MetaIdParser;
import com.dorsadex.rpa.jvmagent.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagent.search.ControlTabbedPaneSearcher;
import com.dorsadex.rpa.jvmagent.search.ControlTableSearcher;
import com.dorsadex.rpa.jvmagent.search.ControlTreeSearcher;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;

public final class AwtUtils {

    private static final Logger logger = LoggerFactory.getLogger();

    private AwtUtils() {
    }

    /**
     * Passes a null class name so the private overload parses it from the meta once, on the
     * outermost call.
     */
    public static Component findComponentByMeta(final Container container, final String meta) {
        return findComponentByMeta(container, meta, null);
    }

    private static Component findComponentByMeta(final Container container, final String meta, String className) {
        logger.trace("Executing 'findComponentByMeta' for container={}, meta={}, className={}.", container, meta, className);
        // A null container or a blank meta ends the search with null instead of walking the tree.
        if (container == null || meta == null || meta.trim().isEmpty()) {
            return null;
        }
        // get the first className to process only needed data
        if (className == null || className.isEmpty()) {
            // Runs only on the outermost call, because the parsed name is handed down to every
            // recursive call and the meta is not parsed again at each level.
            className = new MetaIdParser(meta).getComponentClass();
            logger.debug("Using a new detected className={}.", className);
        }
        for (final Component component : container.getComponents()) {
            // The chain includes superclasses, so a subclass of the class named in the meta is
            // also a candidate.
            if (ClassChainHandler.hasClass(component, className)) {
                String currentMeta = new ComponentMetaIdGenerator(component).generate();
                // An exact id comparison is tried first; the type-specific searchers are consulted
                // only when the component's own id differs.
                if (MetaIdParser.equalsIgnoringLegacy(meta, currentMeta)) {
                    return component;
                } else if (component instanceof JTable &&
                        ControlTableSearcher.tableHasMeta((JTable) component, meta)) {
                    logger.trace("Target control is instanceof JTable, meta={}", meta);
                    return component;
                } else if (component instanceof JTree &&
                        ControlTreeSearcher.treeHasMeta((JTree) component, meta)) {
                    logger.trace("Target control is instanceof JTree, meta={}", meta);
                    return component;
                } else if (component instanceof JTabbedPane &&
                        ControlTabbedPaneSearcher.paneHasMeta((JTabbedPane) component, meta)) {
                    logger.trace("Target control is instanceof JTabbedPane, meta={}", meta);
                    return component;
                } else if (EwtUtils.isDTree(component) &&
                        ControlDTreeSearcher.dTreeHasMeta(component, meta)) {
                    logger.trace("Target control is DTree, meta={}", meta);
                    return component;
                }
            }
            // Descends into every container, including candidates that did not match, so a deeper
            // match is found only when no earlier sibling or ancestor matched.
            if (component instanceof Container) {
                Component foundComponent = findComponentByMeta((Container) component, meta, className);
                if (foundComponent != null) {
                    return foundComponent;
                }
            }
        }

        return null;
    }
}
