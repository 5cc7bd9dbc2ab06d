/*
 * Reads and writes markup tag attributes that mark extraction targets, ordering and depth, and
 * finds the document table that holds a field to extract. Style-class checks are substring matches
 * on the class attribute. A tag therefore counts as an extraction tag when that attribute contains
 * extraction-tag or ml-tag anywhere. Tag order is read from tagorder first and ml-tagorder second,
 * and setTagOrder writes both together. A field counts as to-extract through an explicit
 * class-to-extract attribute or through that text in its class attribute.
 */
package com.dorsadex.automl.util;

import com.dorsadex.nlp.automl.docparser.TagDTO;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public class TagUtils {

    public static final String EXTRACTION_TAG = "extraction-tag";
    public static final String MACHINE_EXTRACTION_TAG = "ml-tag";
    public static final String CLASS_TO_EXTRACT = "class-to-extract";
    public static final String ALIEN_ELEMENT_NAME = "ignorable-alien-element";
    public static final String TAB_NUMBER = "tabnumber";
    public static final String STYLE_CLASS = "class";
    private static final String TAG_ORDER = "tagorder";
    private static final String MACHINE_TAG_ORDER = "ml-" + TAG_ORDER;

    private TagUtils() {
    }

    /**
     * Returns null when the attribute is missing or blank; a non-numeric value throws
     * NumberFormatException.
     */
    public static Integer getTagDepth(TagDTO tag) {
        String value = tag.getAttribute("tag-depth-artificial");
        return StringUtils.isBlank(value) ? null : Integer.valueOf(value);
    }

    public static boolean isAlienTag(TagDTO tag) {
        return ALIEN_ELEMENT_NAME.equals(tag.getName());
    }

    /**
     * A non-blank tagorder wins even when ml-tagorder differs. ml-tagorder is tried only when
     * tagorder is blank or absent, and null means neither holds text.
     */
    public static Integer getTagOrder(TagDTO tag) {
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

    public static boolean isExtractionTag(TagDTO tag) {
        return hasExtractionStyleClass(tag) || isMachineExtractionTag(tag);
    }

    /**
     * Writes only when tagorder is absent, so an existing order is never overwritten; order must
     * be non-null because toString is called on it. Both attributes get the same value, so order 3
     * sets tagorder and ml-tagorder to "3".
     */
    public static void setTagOrder(TagDTO tag, Integer order) {
        String value = tag.getAttribute(TAG_ORDER);
        if (value == null) {
            putAttribute(tag.getAttributes(), TAG_ORDER, order.toString());
            putAttribute(tag.getAttributes(), MACHINE_TAG_ORDER, order.toString());
        }
    }

    /**
     * A null value removes the entry instead of storing null; in both cases the previous value, or
     * null, is returned per the Map contract.
     */
    public static String putAttribute(Map<String, String> attrs, String name, String value) {
        if (value == null) {
            return attrs.remove(name);
        }
        return attrs.put(name, value);
    }

    public static boolean isMachineExtractionTag(TagDTO tag) {
        return hasStyleClass(tag, MACHINE_EXTRACTION_TAG);
    }

    /**
     * The value may sit anywhere inside the attribute, such as "x extraction-tag y"; a missing
     * class attribute gives false.
     */
    public static boolean hasStyleClass(TagDTO tag, String value) {
        String styleClass = tag.getAttribute(STYLE_CLASS);

        return styleClass != null && styleClass.contains(value);
    }

    private static boolean containsValue(String str, String search) {

        return str != null && str.contains(search);
    }

    private static boolean hasExtractionStyleClass(TagDTO tag) {
        return hasStyleClass(tag, EXTRACTION_TAG);
    }

    /**
     * Takes tables in the order findAll returns them and picks the first one covering at least one
     * field for which getClassToExtract is non-null; the result is empty when no table qualifies.
     */
    public static Optional<Table> getFocusTable(Document document) {
        Collection<Table> tables = document.findAll(Table.class);

        return tables.stream().filter(t -> document.findCovered(Field.class, t).stream()
                .filter(TagUtils::isClassToExtractField).findFirst().isPresent()).findFirst();
    }

    private static Optional<Field> findExtractionField(Document document, Element element) {
        return document.findCovered(Field.class, element).stream()
                .filter(TagUtils::isClassToExtractField).findFirst();
    }

    private static boolean isClassToExtractField(Field field) {
        return getClassToExtract(field) != null;
    }

    /**
     * An explicit class-to-extract attribute takes precedence. Otherwise the field's name is
     * returned, but only when its class attribute contains class-to-extract; else the result is
     * null.
     */
    private static String getClassToExtract(Field field) {
        String classToExtract = getAttribute(field, CLASS_TO_EXTRACT);
        if (classToExtract != null) {
            return classToExtract;
        }
        return getClassToExtractName(field);
    }

    private static String getClassToExtractName(Field field) {
        if (isClassToExtractValue(getAttribute(field, STYLE_CLASS))) {
            return field.getName();
        }
        return null;
    }

    /**
     * getOrDefault with a null default acts as a plain get and yields null for absent keys.
     */
    private static String getAttribute(Field field, String key) {
        return field.getAttributes().getOrDefault(key, null);
    }

    private static boolean isClassToExtractValue(String classAttr) {
        return containsValue(classAttr, CLASS_TO_EXTRACT);
    }
}
