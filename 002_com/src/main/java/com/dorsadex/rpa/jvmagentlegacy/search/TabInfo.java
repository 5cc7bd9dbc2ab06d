/*
 * Holds a tab's index and label as fixed values, equal only when both index and label match, with
 * two null labels counting as equal.
 */
package com.dorsadex.rpa.jvmagentlegacy.search;

public class TabInfo {
    final int tabIndex;
    final String label;

    public TabInfo(int tabIndex, String label) {
        // Zero is accepted; only a negative index throws IllegalArgumentException.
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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabInfo tabInfo = (TabInfo) o;

        if (tabIndex != tabInfo.tabIndex) return false;
        return label != null ? label.equals(tabInfo.label) : tabInfo.label == null;
    }

    @Override
    public int hashCode() {
        // Combines index and label with the usual multiplier of 31, a null label adding 0,
        // consistent with equals.
        int result = tabIndex;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
