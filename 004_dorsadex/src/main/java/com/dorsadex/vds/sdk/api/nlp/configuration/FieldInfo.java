/*
 * Holds a field's code, multi-value flag and FieldType, fixed through the constructor since there
 * are no setters.
 */
package com.dorsadex.vds.sdk.api.nlp.configuration;

/**
 * Configuration of one field to extract.
 */
public class FieldInfo {

    private String code;
    private boolean multiValue;
    private FieldType type;

    /**
     * Leaves code and type null and multiValue false.
     */
    public FieldInfo() {
    }

    public FieldInfo(String code, boolean multiValue, FieldType type) {
        this.code = code;
        this.multiValue = multiValue;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public FieldType getType() {
        return type;
    }
}
