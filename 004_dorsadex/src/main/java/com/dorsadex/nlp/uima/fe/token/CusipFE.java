/*
 * Marks each element of the focus type with a CUSIP feature, valued 1 when its text passes the
 * CUSIP check digit test and 0 otherwise. onDocumentStart fills the per-document map, extract
 * reads it, and onDocumentComplete empties it, so onInit must run first to create the map.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.checkdigit.CUSIPCheckDigit;

@FeatureName(CusipFE.FEATURE_NAME)
public class CusipFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "CUSIP";
    /**
     * Only hyphens are stripped before the second length check.
     */
    private static final String CUSIP_SEPARATOR_REGEX = "[-]";
    private static final int CUSIP_LENGTH = 9;

    /**
     * Maps each element found at document start to one of two shared single-feature lists; extract
     * gives an empty list for elements never seen there.
     */
    private transient Map<T, List<Feature>> focusedElementsFeatures;
    private final transient Pattern cusipSeparatorPattern = Pattern.compile(CUSIP_SEPARATOR_REGEX);

    @OnInit
    public void onInit() {
        focusedElementsFeatures = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> elementType) {
        // Both lists are built once per document and reused for every element, so each map value
        // is one of these two instances.
        List<Feature> positiveFeaturesList = Collections.singletonList(new Feature(FEATURE_NAME, 1));
        List<Feature> negativeFeaturesList = Collections.singletonList(new Feature(FEATURE_NAME, 0));

        document.findAll(elementType)
                .forEach(e -> {
                    String tokenText = e.getText();
                    List<Feature> features = isValidCusip(tokenText) ?
                            positiveFeaturesList : negativeFeaturesList;
                    focusedElementsFeatures.put(e, features);
                });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        return focusedElementsFeatures.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        focusedElementsFeatures.clear();
    }

    /**
     * Validates CUSIP value. CUSIP can store the following
     * characters - digits 0-9, capital letters A-Z
     * and special characters * @ #.
     *
     * @param cusip value to check
     */
    private boolean isValidCusip(final String cusip) {
        final CUSIPCheckDigit checkDigit = new CUSIPCheckDigit();
        // A nine-character text is checked as it is. Otherwise hyphens are removed and the rest
        // must be nine characters: "123456-78-9" becomes "123456789" and is checked, while "12-34"
        // stays too short and yields false.
        if (cusip.length() == CUSIP_LENGTH) {
            return checkDigit.isValid(cusip);
        }
        final String number = cusipSeparatorPattern.matcher(cusip).replaceAll("");
        if (number.length() == CUSIP_LENGTH) {
            return checkDigit.isValid(number);
        }
        return false;
    }
}
