/*
 * Enum of keyword rewrites where each constant overrides apply; CAPITALIZE lower-cases the whole
 * keyword before upper-casing its first letter.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import org.apache.commons.lang3.StringUtils;

/**
 * A change applied to dictionary keywords.
 */
public enum KeywordActionType {
    /** first letter upper case, the rest lower case ("AVE" gives "Ave") */
    CAPITALIZE {
        @Override
        public String apply(String keyword) {
            // Both StringUtils calls pass null through, so a null keyword gives null.
            return StringUtils.capitalize(StringUtils.lowerCase(keyword));
        }
    };

    public abstract String apply(String keyword);
}
