/*
 * Picks one cell, row or table for an element by taking the first result of ElementExtractorUtil's
 * covering-or-covered search. It also finds the nearest non-whitespace character on either side of
 * an offset.
 */
package com.dorsadex.vds.nlp.uima.util;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.List;

/**
 * Helpers of the table and character feature extractors.
 */
public final class FeatureExtractorsUtils {

    private FeatureExtractorsUtils() {
    }

    /**
     * @return the element itself if it is a cell, else the first covering cell, else the first covered cell, else null
     */
    public static Cell getFocusCell(Document document, Element element) {
        return first(ElementExtractorUtil.findAllFocusElementsCoveringOrCovered(document, Cell.class, element));
    }

    public static Row getFocusRow(Document document, Element element) {
        // Like getFocusCell, for Row: whichever row the search lists first is returned, or null.
        return first(ElementExtractorUtil.findAllFocusElementsCoveringOrCovered(document, Row.class, element));
    }

    public static Table getFocusTable(Document document, Element element) {
        return first(ElementExtractorUtil.findAllFocusElementsCoveringOrCovered(document, Table.class, element));
    }

    /**
     * @return the first non-whitespace index at or after from, or -1
     */
    public static int getIndexOfFollowingNonEmptyChar(String text, int from) {
        // A negative from counts as 0, and a from at or past the end gives -1; e.g. "a  b" from 1
        // returns 3.
        for (int i = Math.max(from, 0); i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the last non-whitespace index before the given one, or -1
     */
    public static int getIndexOfPreviousNonEmptyChar(String text, int before) {
        // before is exclusive and capped at the length; e.g. "a  b" before 3 checks 2 and 1, then
        // returns 0.
        for (int i = Math.min(before, text.length()) - 1; i >= 0; i--) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private static <T> T first(List<T> elements) {
        // A null list would throw here; an empty one yields null.
        return elements.isEmpty() ? null : elements.get(0);
    }
}
