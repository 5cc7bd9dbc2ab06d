/*
 * Maps a ReturnType to a converter that renders any object as a string. The STRING converter uses
 * StringUtils.toString. The JSON converter serialises through a new GsonConverter created on each
 * call.
 */
package com.dorsadex.rpa.jvmagent.util;

import com.dorsadex.mfw.model.ReturnType;
import com.dorsadex.mfw.model.util.StringUtils;

public enum ReturnTypeConverter {
    CONVERTER_STRING {
        @Override
        public String convert(Object object) {
            return StringUtils.toString(object);
        }
    },
    CONVERTER_JSON {
        @Override
        public String convert(Object object) {
            return new GsonConverter().toJson(object);
        }
    };

    public abstract String convert(Object object);

    public static ReturnTypeConverter get(ReturnType returnType) {
        // A missing return type falls back to plain string conversion.
        if (returnType == null) {
            returnType = ReturnType.STRING;
        }
        switch (returnType) {
            case STRING:
                return CONVERTER_STRING;
            case JSON:
                return CONVERTER_JSON;
            default:
                // Reached by any ReturnType constant other than STRING or JSON.
                throw new IllegalStateException("Unknown Return type: " + returnType);
        }
    }
}
