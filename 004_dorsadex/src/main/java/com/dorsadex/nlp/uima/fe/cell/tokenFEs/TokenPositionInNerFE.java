/*
 * Marks each token with its index inside every named entity that covers it, together with the
 * entity's type. onDocumentStart builds all features for the document into
 * focusedElementsFeatures, extract looks up the focused element, and onDocumentComplete clears the
 * map. The map itself is created once in onInit.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.google.common.collect.Lists;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FeatureName(TokenPositionInNerFE.FEATURE_NAME)
@DependsOn({Token.class, NamedEntity.class})
public class TokenPositionInNerFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "TokenPositionInNer";

    private transient Map<Token, List<Feature>> focusedElementsFeatures;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder) {
        focusedElementsFeatures = new HashMap<>();
        cacheBuilder.covered(Token.class, NamedEntity.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document doc) {
        doc.findAll(NamedEntity.class).forEach(ner -> {
            final List<Token> nerTokens = doc.<Token>findCovered(Token.class, ner);
            // Index i is the token's place in the list findCovered returns; for an entity of type
            // " ORG " over three tokens this yields TokenPositionInNer_ORG_0, _1 and _2.
            for (int i = 0; i < nerTokens.size(); i++) {
                final Feature f = new Feature(buildFeatureName(ner, i) , 1.0);
                if (focusedElementsFeatures.containsKey(nerTokens.get(i))) {
                    focusedElementsFeatures.get(nerTokens.get(i)).add(f);
                } else {
                    // A token inside several entities collects one feature from each; a mutable
                    // list is created here so later entities can add to it.
                    focusedElementsFeatures.put(nerTokens.get(i), Lists.newArrayList(f));
                }
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document doc, T focusedElem) {
        // Elements that are not tokens, and tokens outside every entity, find no key and get an
        // empty list.
        return focusedElementsFeatures.getOrDefault(focusedElem, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        focusedElementsFeatures.clear();
    }

    private static String buildFeatureName(NamedEntity ner, int position) {
        return FEATURE_NAME + "_" + ner.getType().trim() + "_" + position;
    }
}
