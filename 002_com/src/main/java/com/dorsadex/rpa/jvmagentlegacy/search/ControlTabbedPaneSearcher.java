package com.dorsadex.rpa.jvmagentlegacy.search;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

public class ControlTabbedPaneSearcher {

    private ControlTabbedPaneSearcher() {
    }

    /*
     * Tries to get tab whose title contains given text.
     * Returns null if there is no such tab.
     */
    public static TabInfo getTabByText(JTabbedPane comp, String text) {
        final int tabCount = comp.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            String title = comp.getTitleAt(i);
            if (!title.isEmpty() && title.contains(text)) {
                return new TabInfo(i, title);
            }
        }
        return null;
    }

    /*
 * Tries to get all tabs whose title contains given text.
 * Returns empty list if there is no such tab.
 */
    public static List<TabInfo> getTabsByText(JTabbedPane comp, String text, List<TabInfo> searchContext) {
        // The returned TabInfo objects keep their pane indices, so tabs with empty titles leave
        // gaps rather than shifting the indices.
        List<TabInfo> allTabs = getTabs(comp);
        List<TabInfo> result = new ArrayList<TabInfo>(allTabs.size());

        for (TabInfo currentTab : allTabs) {
            // A null or empty context admits every tab. A non-empty context is checked with
            // contains, so it depends on how TabInfo defines equality.
            if (!isTabInContext(searchContext, currentTab)) {
                continue;
            }
            String tabText = currentTab.getLabel();
            if (!tabText.isEmpty() && tabText.contains(text)) {
                result.add(currentTab);
            }
        }

        return result;
    }

    /*
     * Returns all tabs with a non-empty title in the tabbed pane
     */
    public static List<TabInfo> getTabs(JTabbedPane comp) {
        final int tabCount = comp.getTabCount();
        List<TabInfo> tabs = new ArrayList<TabInfo>(tabCount);
        for (int i = 0; i < tabCount; i++) {
            final String title = comp.getTitleAt(i);
            // Tabs with empty titles are skipped and can never be found by text.
            if (!title.isEmpty()) {
                tabs.add(new TabInfo(i, title));
            }
        }
        return tabs;
    }

    /**
     * Searches for a tab within given pane using given descriptor.
     */
    public static TabInfo findTabByDescriptor(JTabbedPane pane, Descriptor descriptor) {
        final List<TabInfo> tabs = findTabsByDescriptor(pane, descriptor);
        if (!tabs.isEmpty()) {
            return tabs.get(0);
        } else {
            return null;
        }
    }

    /**
     * Searches for tabs within given pane using given descriptor.
     */
    public static List<TabInfo> findTabsByDescriptor(JTabbedPane pane, Descriptor descriptor) {
        final List<TabInfo> empty = Collections.emptyList();
        List<TabInfo> searchContext = empty;

        final String textValue = descriptor.getCriteriaValue(CriteriaName.TEXT);
        if (textValue != null) {
            searchContext = getTabsByText(pane, textValue, searchContext);
            if (searchContext.isEmpty()) {
                return empty;
            }
        }
        return searchContext;
    }

    private static boolean isTabInContext(List<TabInfo> searchContext, TabInfo tab) {
        return searchContext == null || searchContext.isEmpty() || searchContext.contains(tab);
    }
}
