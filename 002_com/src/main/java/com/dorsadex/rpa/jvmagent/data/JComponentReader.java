/*
 * Wraps a Swing JComponent and exposes its tooltip text as a lazy SafeReader. The text is read
 * from the live component on each orElse call, and any exception is replaced by the caller's
 * default.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import javax.swing.JComponent;

/**
 * Provides method to get field of {@link JComponent}<br>
 * Not null.
 */
public final class JComponentReader {

    private final JComponent component;

    public JComponentReader(JComponent component) {
        this.component = Assert.notNull(component);
    }

    public SafeReader<String> getToolTipText() {
        return SafeReader.of(
                new Producer<String>() {
                    @Override
                    public String get() {
                        return component.getToolTipText();
                    }
                }
        );
    }
}
