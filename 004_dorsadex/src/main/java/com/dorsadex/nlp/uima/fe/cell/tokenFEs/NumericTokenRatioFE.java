/*
 * Scores each focused element by the share of its covered tokens whose text is all digits.
 * documentStart computes one NumericTokenRatio feature per element and stores it in
 * focusElementFeatures, extract just looks it up, and documentComplete clears the map. The map is
 * created in onInit, so that must run first.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@FeatureName(NumericTokenRatioFE.FEATURE_NAME)
public class NumericTokenRatioFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "NumericTokenRatio";

    private static final String NUMERIC_TOKENS_REGEX = "\\d+";

    private transient final Pattern numericPattern;

    private transient Map<F, Collection<Feature>> focusElementFeatures;

    public NumericTokenRatioFE() {
        numericPattern = Pattern.compile(NUMERIC_TOKENS_REGEX);
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> focusedElementType) {
        focusElementFeatures = new HashMap<>();
        cacheBuilder.covered(Token.class, focusedElementType);
    }


    @OnDocumentStart
    public void documentStart(Document doc, Class<F> focusedElementType) {
        doc.findAll(focusedElementType).forEach(elem -> {
            final List<Token> tokens = doc.<Token>findCovered(Token.class, elem);
            // Elements covering no tokens get no entry, which avoids dividing by zero and makes
            // extract return an empty list for them.
            if (!tokens.isEmpty()) {
                // matches() needs the whole trimmed text to be digits, so "12" and " 7 " count,
                // but "3.5", "kg" and an empty string do not.
                final double numberOfNumericTokens = tokens.stream().filter(t -> numericPattern.matcher(t.getText().trim()).matches()).count();
                // The count is held as a double so this is not integer division: 2 numeric tokens
                // out of 4 give 0.5.
                final double numericTokensRatio = numberOfNumericTokens / tokens.size();
                Collection<Feature> features = Collections.singletonList(new Feature(FEATURE_NAME, numericTokensRatio));
                focusElementFeatures.put(elem, features);
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document doc, F focusedElem) {
        return focusElementFeatures.getOrDefault(focusedElem, Collections.emptyList());
    }

    @OnDocumentComplete
    public void documentComplete() {
        focusElementFeatures.clear();
    }
}
