/*
 * Wraps a JTabbedPane and exposes the tab count, the title and bounds of each tab, and the
 * selected index as lazy SafeReaders. Each Producer calls the pane when orElse runs, so values
 * track the pane's current state. An out-of-range index or any other failure yields the caller's
 * default.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.awt.Rectangle;

import javax.swing.JTabbedPane;

/**
 * Provides method to get field of {@link JTabbedPane}<br>
 * Not null.
 */
public final class JTabbedPaneReader {

    private final JTabbedPane pane;

    public JTabbedPaneReader(JTabbedPane pane) {
        this.pane = Assert.notNull(pane);
    }

    public SafeReader<Integer> getTabCount() {
        return SafeReader.of(
                new Producer<Integer>() {
                    @Override
                    public Integer get() {
                        return pane.getTabCount();
                    }
                }
        );
    }

    /**
     * index is captured in the Producer and checked by JTabbedPane only when the value is read;
     * with 3 tabs, index 3 throws and the reader returns the default.
     */
    public SafeReader<String> getTitleAt(final int index) {
        return SafeReader.of(
                new Producer<String>() {
                    @Override
                    public String get() {
                        return pane.getTitleAt(index);
                    }
                }
        );
    }

    public SafeReader<Rectangle> getBoundsAt(final int index) {
        return SafeReader.of(
                new Producer<Rectangle>() {
                    @Override
                    public Rectangle get() {
                        return pane.getBoundsAt(index);
                    }
                }
        );
    }

    /**
     * JTabbedPane reports -1 when no tab is selected; that value passes through unchanged and is
     * separate from the caller's default.
     */
    public SafeReader<Integer> getSelectedIndex() {
        return SafeReader.of(
                new Producer<Integer>() {
                    @Override
                    public Integer get() {
                        return pane.getSelectedIndex();
                    }
                }
        );
    }
}
