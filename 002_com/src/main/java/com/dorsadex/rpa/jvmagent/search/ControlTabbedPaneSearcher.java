/*
 * Finds the tab of a JTabbedPane whose meta id matches a requested one and reports its index and
 * text as a TabInfo. Tab descriptors come from CollectiveChildrenProvider. Each descriptor is
 * compared with MetaIdParser.equalsIgnoringLegacy, so the two ids need not be the exact same
 * string. paneHasMeta reuses the same search as a yes or no check.
 */
package com.dorsadex.rpa.jvmagent.search;

import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.mfw.model.dto.PaneTabDTO;
import com.dorsadex.rpa.jvmagent.builder.child.CollectiveChildrenProvider;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.meta.MetaIdParser;

import javax.swing.JTabbedPane;

/**
 * Contains logic for searching tab item, fetching tab index from meta text and getting tab label.
 */
public class ControlTabbedPaneSearcher {

    // -----------------------------------------------------------------------------------------------------------------
    //  CONSTANTS
    // -----------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger();

    // -----------------------------------------------------------------------------------------------------------------
    //                                          CONSTRUCTORS
    // -----------------------------------------------------------------------------------------------------------------

    /** Disable creating instance of this utility class. */
    private ControlTabbedPaneSearcher() {
    }

    // -----------------------------------------------------------------------------------------------------------------
    //                                          PUBLIC
    // -----------------------------------------------------------------------------------------------------------------

    public static TabInfo findTabByMeta(JTabbedPane pane, String meta) {
        logger.trace("Executing 'findTabByMeta' for pane={}, meta={}.", pane, meta);

        // A null pane, or a null or empty meta, returns null before any tab descriptors are built.
        if (pane == null) {
            return null;
        }

        if (meta == null || meta.isEmpty()) {
            return null;
        }

        ContainerDTO[] tabsDTO = new CollectiveChildrenProvider(pane).jTabbedPaneChildren();
        // The first matching tab wins, and later tabs with an equal meta id are never reached.
        for (ContainerDTO tabDTO : tabsDTO) {
            if (MetaIdParser.equalsIgnoringLegacy(tabDTO.getMetaId(), meta)) {
                // The cast requires every descriptor returned for a tabbed pane to be a
                // PaneTabDTO; any other type throws ClassCastException here.
                PaneTabDTO paneTabDTO = (PaneTabDTO) tabDTO;
                String text = paneTabDTO.getText();
                int index = paneTabDTO.getIndex();
                // TabInfo throws for a negative index, so the descriptor's index must be zero or
                // more.
                return new TabInfo(index, text);
            }
        }
        logger.trace("TabInfo is not found.");
        return null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //                                          PUBLIC, UTIL
    // -----------------------------------------------------------------------------------------------------------------

    public static boolean paneHasMeta(JTabbedPane pane, String meta) {
        // Any failed search, including one with null inputs, reads as false.
        return findTabByMeta(pane, meta) != null;
    }
}
