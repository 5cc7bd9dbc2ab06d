package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * <code>BaseIsCapitalizedTokenInCoveringFE</code> is a base class for finding
 * capitalized tokens within covering elements of the search class (for example,
 * Content, Page, Paragraph or Sentence). Subclasses select which of the
 * capitalized tokens get the feature.
 *
 * @param <F> type of the focus element
 * @param <S> type of the covering element to search within
 */
@DependsOn(Token.class)
public abstract class BaseIsCapitalizedTokenInCoveringFE<F extends Element, S extends Element> implements FeatureExtractor<F> {
    /**
     * Covering element type whose simple name is appended to the feature name and whose instances
     * bound each capitalized-token search.
     */
    private final Class<S> searchClass;
    /**
     * Tokens selected for the current document; filled in onDocumentStart and emptied in
     * onDocumentComplete.
     */
    private transient Set<Token> elementsWithPositiveFeature;
    private transient List<Feature> extractedFeatures;

    public BaseIsCapitalizedTokenInCoveringFE(Class<S> searchClass) {
        this.searchClass = searchClass;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> elementType) {
        // Registers the tokens-within-search-class lookup used by findCovered in onDocumentStart.
        cacheBuilder.covered(Token.class, searchClass);
        this.elementsWithPositiveFeature = new HashSet<>();
        String elementFeatureName = getFeatureName();
        String delimiter = "_";
        String containerName = searchClass.getSimpleName();
        // For example, a feature name of "X" with searchClass Sentence gives "X_Sentence".
        String extractedFeatureName = String.join(delimiter, elementFeatureName, containerName);
        // Built once and shared by every positive extract call; the value is always 1.
        this.extractedFeatures = Collections.singletonList(new Feature(extractedFeatureName, 1d));
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<F> elementType) {
        // Only Token focus types can ever match, so other element types skip the document scan
        // entirely.
        if (!Token.class.isAssignableFrom(elementType)) {
            return;
        }

        // Each covering element is searched separately, so subclasses only ever see capitalized
        // tokens from one container at a time.
        document.findAll(searchClass)
                .forEach(e -> {
                    List<Token> positiveTokens;
                    List<Token> tokens = document.findCovered(Token.class, e)
                            .stream()
                            .filter(t -> {
                                String tokenText = t.getText().trim();
                                // A token qualifies when its trimmed text is not blank and starts
                                // with an uppercase character.
                                return tokenText != null && !StringUtils.isBlank(tokenText) && isCapitalized(tokenText);
                            })
                            .collect(Collectors.toList());
                    // Containers without capitalized tokens are never passed to the subclass, so
                    // it always receives a non-empty list.
                    if (!tokens.isEmpty()) {
                        positiveTokens = getTokensWithPositiveFeature(tokens);
                        elementsWithPositiveFeature.addAll(positiveTokens);
                    }
                });
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        List<Feature> featureList;
        // A token gets the feature if any of its covering containers selected it.
        if (Token.class.isAssignableFrom(element.getClass()) && elementsWithPositiveFeature.contains(element)) {
            featureList = extractedFeatures;
        } else {
            featureList = Collections.emptyList();
        }

        return featureList;
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Clearing here keeps selections from one document from leaking into the next.
        elementsWithPositiveFeature.clear();
    }

    /**
     * This method must analyse captalized Tokens and return tokens with feature
     *
     * @param capitalizedTokens input list with capitalized tokens
     * @return list of token with positive feature
     */
    protected abstract List<Token> getTokensWithPositiveFeature(List<Token> capitalizedTokens);

    /**
     * Prefix of the feature name; the search class simple name is joined after it with "_".
     */
    protected abstract String getFeatureName();

    /**
     * Checks that token is properly capitalized or not
     *
     * @param token Token to check
     * @return Is properly capitalized or not
     */
    private static boolean isCapitalized(String token) {
        return (token != null && !StringUtils.isBlank(token)) && Character.isUpperCase(token.charAt(0));
    }
}
