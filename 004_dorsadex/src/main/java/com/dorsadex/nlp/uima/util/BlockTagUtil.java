/*
 * Treats a tag as a block element when its name is block or table, ignoring case.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.vds.sdk.api.nlp.model.Tag;

public class BlockTagUtil {
    private BlockTagUtil() {}

    public static boolean isBlockElement(Tag tag) {
        return "block".equalsIgnoreCase(tag.getName()) || "table".equalsIgnoreCase(tag.getName());
    }
}
