/*
 * Static helpers over field configurations, here for collecting the field codes.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over field configurations.
 */
public final class FieldInfoUtils {

    private FieldInfoUtils() {
    }

    /**
     * @return the field codes in order; empty for null
     */
    public static List<String> getAllFieldCodes(List<FieldInfo> fields) {
        List<String> codes = new ArrayList<>();
        // Null input yields an empty list; the result is always a new modifiable list in input
        // order.
        if (fields != null) {
            fields.forEach(field -> codes.add(field.getCode()));
        }
        return codes;
    }
}
