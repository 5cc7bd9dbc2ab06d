/*
 * Value pair of a tab index and its label, returned by ControlTabbedPaneSearcher and compared over
 * both fields.
 */
package com.dorsadex.rpa.jvmagent.search;

/**
 * Object with tab information (index and label). Used in JTabbedPane
 */
public class TabInfo {
    final int tabIndex;
    final String label;

    public TabInfo(int tabIndex, String label) {
        // Zero is accepted; only a negative index is rejected.
        if (tabIndex < 0) {
            throw new IllegalArgumentException("Index should have positive value. TabIndex = " + tabIndex);
        }
        this.tabIndex = tabIndex;
        this.label = label;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TabInfo tabInfo = (TabInfo) o;

        if (tabIndex != tabInfo.tabIndex) {
            return false;
        }
        // A null label equals only another null label.
        return label != null ? label.equals(tabInfo.label) : tabInfo.label == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, with a null label counting as 0, so equal objects
        // hash alike.
        int result = tabIndex;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
