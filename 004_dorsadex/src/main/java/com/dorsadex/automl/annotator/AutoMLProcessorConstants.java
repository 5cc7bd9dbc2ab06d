/*
 * String constants shared by the tag colouring processor: attribute names, tab-number keys, CSS
 * border styles, and format strings whose %d and %s placeholders String.format fills to build
 * inline style text.
 */
package com.dorsadex.automl.annotator;

public class AutoMLProcessorConstants {

    private AutoMLProcessorConstants() {
    }

    public static final String CANDIDATE_FIELD_NAME = "candidate";
    public static final String TAB_NUMBER_MULTI = "multi";
    public static final String TAB_NUMBER_NONE = "none";
    public static final String CHUNK_TYPE_ATTR_NAME = "chunk_type";
    public static final String BORDER_ATTR = "border";
    /**
     * Matches one border declaration up to and including its semicolon, so replaceAll can strip it
     * from a style string.
     */
    public static final String BORDER_REGEX = "border[^;]+;";
    public static final String BORDER_DASHED = "dashed";
    public static final String BORDER_DOTTED = "dotted";
    public static final String BORDER_DOUBLE = "double";
    public static final String BORDER_SOLID = "solid";
    public static final String FORMAT_RGB_D_D_D = "rgb(%d, %d, %d); ";
    public static final String FORMAT_BORDER_2_PX_S_RGB_D_D_D = "border: 2px %s rgb(%d, %d, %d); ";
    public static final String FORMAT_COLOR = "color: %s ";
    public static final String FORMAT_BACKGROUND_COLOR = "background-color: %s ";

}
