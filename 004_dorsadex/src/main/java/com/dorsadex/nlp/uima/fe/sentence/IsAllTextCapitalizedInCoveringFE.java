/*
 * Fires a constant 1.0 feature when every non-blank token inside the first search-type element
 * that covers, or is covered by, the focus element begins with an uppercase character. onInit must
 * run before extract. It registers the covering and covered relations the lookups rely on, and it
 * builds the shared feature list that extract hands back unchanged on a match.
 */
package com.dorsadex.nlp.uima.fe.sentence;

import com.google.common.collect.Iterables;
import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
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
import java.util.List;

/**
 * <p>Checks if all tokens of the first search element covering or covered by the focus element
 * start with an uppercase letter.</p>
 */
@FeatureName("IsAllTextCapitalizedInCovering")
public class IsAllTextCapitalizedInCoveringFE<S extends Element, F extends Element>
        implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "IsAllTextCapitalizedInCovering";

    private final Class<S> searchClass;
    /**
     * Built once in onInit and returned for every match, so it stays null until onInit has run.
     */
    private transient List<Feature> features;

    public IsAllTextCapitalizedInCoveringFE(Class<S> searchClass) {
        this.searchClass = searchClass;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> focusClass) {
        // Registers both directions of the focus/search relation plus the tokens inside search
        // elements, matching the relations extract queries.
        cacheBuilder.covering(focusClass, searchClass);
        cacheBuilder.covered(searchClass, focusClass);
        cacheBuilder.covered(Token.class, searchClass);

        // Suffixing the search class's simple name keeps the features of differently configured
        // instances apart, e.g. IsAllTextCapitalizedInCovering_Sentence.
        final String featureName = FEATURE_NAME + '_' + searchClass.getSimpleName();
        features = Collections.singletonList(new Feature(featureName, 1.0));
    }

    @Override
    public Collection<Feature> extract(Document doc, F focusElement) {
        // Only the first match is examined, and the null default turns a missing match into an
        // empty result.
        final S searchElement = Iterables.getFirst(
                ElementExtractorUtil.findAllFocusElementsCoveringOrCovered(doc, searchClass, focusElement), null);

        if (searchElement == null) {
            return Collections.emptyList();
        }

        final Collection<Token> tokens = doc.findCovered(Token.class, searchElement);

        // A search element without tokens yields no feature rather than a vacuous true.
        if (tokens.isEmpty()) {
            return Collections.emptyList();
        }

        if (areAllTokensCapitalized(tokens)) {
            return features;
        }
        return Collections.emptyList();
    }

    private static boolean areAllTokensCapitalized(Collection<Token> tokens) {
        for (Token token : tokens) {
            // Whitespace-only tokens are skipped and neither pass nor fail; a token starting with
            // a digit or punctuation fails, since Character.isUpperCase is false for those.
            final String text = token.getText().trim();

            if (!text.isEmpty()) {
                if (!Character.isUpperCase(text.charAt(0))) {
                    return false;
                }
            }
        }
        return true;
    }
}
