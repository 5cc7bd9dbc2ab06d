/*
 * Declares a clipboard read and two copy actions, each returning text.
 */
package com.dorsadex.rpa.helpers;

/**
 * The desktop clipboard.
 */
public interface Clipboard {

    String clipboardText();

    String copySelectedText();

    String selectAllTextAndCopy();
}
