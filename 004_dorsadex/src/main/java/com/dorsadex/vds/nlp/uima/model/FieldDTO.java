/*
 * Exposes setters for the fields inherited from Field, so an output field can be filled property
 * by property.
 */
package com.dorsadex.vds.nlp.uima.model;

import com.dorsadex.vds.sdk.api.nlp.model.Field;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * A field detached from any document, used for output.
 */
public class FieldDTO extends Field {

    public FieldDTO() {
        super();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setScore(BigDecimal score) {
        // A null score becomes 0; otherwise the value is narrowed to a double, losing any extra
        // precision.
        this.score = score == null ? 0 : score.doubleValue();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAttributes(Map<String, String> attributes) {
        // A null map becomes a new empty HashMap; any other map is stored as given.
        this.attributes = attributes == null ? new HashMap<>() : attributes;
    }
}
