/*
 * Joins text parts into one document string, optionally lower-cased.
 */
package com.dorsadex.nlp.uima.docparser;

import java.util.List;
import java.util.Objects;

/**
 * Builds a document text from its parts.
 */
public final class ReaderUtils {

    private ReaderUtils() {
    }

    /**
     * Joins the parts with the delimiter, lower-cased when asked. Null parts throw
     * NullPointerException, which tells a caller that the content held no text parts.
     */
    public static String getDocumentText(List<String> parts, String delimiter, boolean lowerCase) {
        Objects.requireNonNull(parts, "Document has no text parts");
        // Example: ["A","b"] with "\n" and lowerCase true gives "a\nb". An empty list gives "",
        // and a null element is joined as "null".
        String text = String.join(delimiter, parts);
        // toLowerCase uses the default locale.
        return lowerCase ? text.toLowerCase() : text;
    }
}
