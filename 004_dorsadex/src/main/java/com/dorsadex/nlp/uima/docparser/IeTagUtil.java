/*
 * Classifies parsed tags for extraction. An alien tag is recognised by its element name,
 * extraction kinds by substring tests on the style-class attribute, and tag order is read from
 * numeric attributes.
 */
package com.dorsadex.nlp.uima.docparser;

import com.dorsadex.automl.util.TagUtils;
import com.dorsadex.nlp.uima.util.Tag;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the extraction attributes of a parsed tag: its order and whether it is an alien, a
 * machine or a gold extraction tag.
 */
public final class IeTagUtil {

    private static final String TAG_ORDER = "tagorder";
    private static final String MACHINE_TAG_ORDER = "ml-" + TAG_ORDER;

    private IeTagUtil() {
    }

    /**
     * tagorder wins over ml-tagorder; null when neither holds a non-blank value. A non-numeric
     * value throws NumberFormatException.
     */
    public static Integer getTagOrder(Tag tag) {
        String value = tag.getAttribute(TAG_ORDER);
        if (StringUtils.isNotBlank(value)) {
            return Integer.valueOf(value);
        }
        value = tag.getAttribute(MACHINE_TAG_ORDER);
        if (StringUtils.isNotBlank(value)) {
            return Integer.valueOf(value);
        }
        return null;
    }

    public static boolean isAlienTag(Tag tag) {
        // Exact, case-sensitive comparison of the element name.
        return TagUtils.ALIEN_ELEMENT_NAME.equals(tag.getName());
    }

    public static boolean isMachineExtractionTag(Tag tag) {
        return hasStyleClass(tag, TagUtils.MACHINE_EXTRACTION_TAG);
    }

    /**
     * A tag with only the machine class still counts as an extraction tag through the second test.
     */
    public static boolean isExtractionTag(Tag tag) {
        return hasStyleClass(tag, TagUtils.EXTRACTION_TAG) || isMachineExtractionTag(tag);
    }

    /**
     * A tag carrying both the extraction and the machine class is not gold, because the machine
     * test wins.
     */
    public static boolean isGoldExtractionTag(Tag tag) {
        return isExtractionTag(tag) && !isMachineExtractionTag(tag);
    }

    private static boolean hasStyleClass(Tag tag, String value) {
        // contains is a substring test on the whole attribute, so the value also matches inside a
        // longer class list or class name. A tag without the attribute never matches.
        String styleClass = tag.getAttribute(TagUtils.STYLE_CLASS);
        return styleClass != null && styleClass.contains(value);
    }
}
