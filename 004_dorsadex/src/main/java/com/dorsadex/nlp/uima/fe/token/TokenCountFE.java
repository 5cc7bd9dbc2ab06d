/*
 * Counts the tokens that an element covers and emits a single TokenCount=<n> feature. onInit
 * registers Token coverage for the focus class with the cache builder, which is the same lookup
 * that extract later performs through findCovered.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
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
 * Extracts the number of {@linkplain Token tokens} that an element covers.
 * <p>
 * {@link FeatureName}: <b>TokenCount</b>
 */
@DependsOn(Token.class)
@FeatureName("TokenCount")
public class TokenCountFE<F extends Element> implements FeatureExtractor<F> {
	public static final String FEATURE_NAME = "TokenCount";

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> focusClass) {
        cacheBuilder.covered(Token.class, focusClass);
    }

    @Override
	public Collection<Feature> extract(Document document, F element) {
        List<Token> tokens = document.findCovered(Token.class, element);
        // An element that covers no tokens gets no feature at all rather than TokenCount=0.
        if (tokens.isEmpty()) {
            return Collections.emptyList();
        } else {
            int tokenCount = tokens.size();
            // An element spanning three tokens yields TokenCount=3 with value 1.0, so the count is
            // carried in the name, not in the value.
            return Collections.singletonList(new Feature(FEATURE_NAME + "=" + tokenCount, 1.0));
        }
	}
}
