/*
 * Reads the system clipboard by running Groovy scripts that use Sikuli's Screen and App on the
 * desktop driver's side. The copy methods first type Ctrl+C on a new Screen, with Ctrl+A before it
 * in selectAllTextAndCopy, and then return the clipboard text.
 */
package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.helpers.utils.ApiUtils;

/**
 * Allow to work with system clipboard buffer.
 */
@Deprecated
public class ScreenClipboard implements Clipboard {

    @Override
    public String clipboardText() {
        return (String) ApiUtils.desktopDriver()
            .executeScript("import org.sikuli.script.*;\n"
                + "return App.getClipboard();\n", "GROOVY");
    }

    @Override
    public String copySelectedText() {
        return (String) ApiUtils.desktopDriver()
            .executeScript("import org.sikuli.script.*;\n"
                + "Screen screen = new Screen();\n"
                + "screen.type('c', KeyModifier.CTRL);\n"
                + "return App.getClipboard();\n", "GROOVY");
    }

    /**
     * Ctrl+A must run before Ctrl+C so the whole text is selected when it is copied.
     */
    @Override
    public String selectAllTextAndCopy() {
        return (String) ApiUtils.desktopDriver()
            .executeScript("import org.sikuli.script.*;\n"
                + "Screen screen = new Screen();\n"
                + "screen.type('a', KeyModifier.CTRL);\n"
                + "screen.type('c', KeyModifier.CTRL);\n"
                + "return App.getClipboard();\n", "GROOVY");
    }
}
