/*
 * Emits one feature for each special character found in an element's trimmed text, named
 * special_char=<c>. The character list comes from the constructor, either the default array or one
 * the caller supplies. onInit copies that list into a hash set, and extract looks characters up in
 * that set, so onInit must run before extract.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@FeatureName("special_char")
public class SpecialCharFE<F extends Element> implements FeatureExtractor<F> {

    private static final char DEFAULT_SPECIAL_CHARS[] = {  //NOSONAR
            '-', '—', '/', '_', ',', '.', '|', ':', '~', ';', '\'', '!', '@', '=', '[', ']', '\\', '#', '$', '%', '^',
            '&', '*', '+', '{', '}', '"', '(', ')', '<', '>', '`', '?',
    };

    protected static final String FEATURE_NAME = "special_char";

    private final char[] specialChars;
    private Set<Character> specialCharsSet;

    public SpecialCharFE() {
        this(DEFAULT_SPECIAL_CHARS);
    }

    public SpecialCharFE(char[] specialChars) {
        this.specialChars = specialChars;
    }

    @OnInit
    public void onInit(Map<String, String> params) {
        specialCharsSet = new HashSet<>();
        for (char specialChar : specialChars) {
            specialCharsSet.add(specialChar);
        }
    }

    @Override
    public Collection<Feature> extract(final Document document, final F element) {
        List<Feature> features = new ArrayList<>();
        // Each occurrence yields its own feature in text order, so "a--b" gives special_char=-
        // twice.
        for (char c : element.getText().trim().toCharArray()) {
            if (specialCharsSet.contains(c)) {
                features.add(new Feature(StringUtils.join(FEATURE_NAME, "=", String.valueOf(c)), 1d));
            }
        }
        return features;
    }

    /**
     * Builds a new set from the default list only, ignoring any array passed to a constructor, so
     * callers can modify it without touching any extractor.
     */
    public static Set<Character> getSpecialChars() {
        Set<Character> specialChars = new HashSet<>();
        for (char specialChar : DEFAULT_SPECIAL_CHARS) {
            specialChars.add(specialChar);
        }
        return specialChars;
    }
}
