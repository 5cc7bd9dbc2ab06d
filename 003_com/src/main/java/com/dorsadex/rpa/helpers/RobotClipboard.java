/*
 * Reads and writes the desktop clipboard through the desktop driver in the current thread's driver
 * context. Every read is one element lookup on the desktop driver, and the attribute named by an
 * action constant carries the clipboard result. Writes run a Groovy script on the desktop that
 * puts the text on the system clipboard.
 */
package com.dorsadex.rpa.helpers;

import com.google.common.collect.ImmutableMap;
import com.dorsadex.rpa.helpers.utils.ApiUtils;

import org.openqa.selenium.By;

/**
 * The desktop clipboard through the desktop driver: the clipboard actions are asked for as attributes of
 * the desktop element, the text is set by a script on the desktop.
 */
public class RobotClipboard implements Clipboard {

    @Override
    public String clipboardText() {
        return action(RPA.ACTION_GET_CLIPBOARD_TEXT);
    }

    @Override
    public String copySelectedText() {
        return action(RPA.ACTION_COPY_SELECTED_TEXT);
    }

    @Override
    public String selectAllTextAndCopy() {
        return action(RPA.ACTION_SELECT_ALL_TEXT_AND_COPY);
    }

    public void setClipboardText(final String text) {
        // The text goes in as the script parameter "text" and is not spliced into the source, so
        // quotes or newlines in it cannot break the Groovy code; ImmutableMap.of rejects a null
        // value, so a null text fails before any script runs.
        ApiUtils.desktopDriver().executeScript(
                "import java.awt.Toolkit;\n" +
                        "import java.awt.datatransfer.StringSelection;\n\n" +
                        "StringSelection selection = new StringSelection(text);\n" +
                        "Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);\n" +
                        "return null;", "GROOVY", ImmutableMap.of("text", text));
    }

    public void cleanClipboard() {
        // Overwrites the clipboard through setClipboardText, so it needs the desktop driver like
        // every other method here.
        setClipboardText("");
    }

    private String action(final String action) {
        // The element is looked up again on every call; ApiUtils.desktopDriver throws
        // IllegalStateException when no context or no desktop driver is set.
        return ApiUtils.desktopDriver().findElement(By.cssSelector("")).getAttribute(action);
    }
}
