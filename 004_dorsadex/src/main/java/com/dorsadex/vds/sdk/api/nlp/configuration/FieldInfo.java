package com.dorsadex.vds.sdk.api.nlp.configuration;

/**
 * Configuration of one field to extract.
 */
public class FieldInfo {

    private String code;
    private boolean multiValue;
    private FieldType type;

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

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }
}
