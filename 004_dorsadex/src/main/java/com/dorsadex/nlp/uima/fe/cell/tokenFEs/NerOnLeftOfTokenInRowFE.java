/*
 * Gives each token in a table row binary features naming the entity types found on tokens before
 * it in the same row. onInit registers the token/entity and token/row coverage caches, and onStart
 * walks every row once per document to fill tokenNers. extract only reads that map, and onComplete
 * empties it, so extract relies on onStart having run for the current document. A token's own
 * entity types reach it only if an earlier token in the row already carried them.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.util.Collections.emptyList;
import static java.util.Objects.nonNull;

@DependsOn({Row.class, NamedEntity.class, Token.class})
@FeatureName(NerOnLeftOfTokenInRowFE.FEATURE_NAME)
public class NerOnLeftOfTokenInRowFE<F extends Element> implements FeatureExtractor<F> {
    public static final String FEATURE_NAME = "NOLOTIR";

    // Maps a token's Position to the entity types seen to its left in its row; tokens with nothing
    // on their left get no entry.
    private transient Map<Position, Set<String>> tokenNers;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> focusedElementType) {
        cacheBuilder.covered(Token.class,NamedEntity.class);
        cacheBuilder.covered(Token.class,Row.class);
    }

    @OnDocumentStart
    public void onStart(Document doc, Class<F> focusedElementType) {
        tokenNers = new HashMap<>();
        final Map<Token, Collection<NamedEntity>> tokenNer = doc.<NamedEntity, Token>findAllCovering(Token.class, NamedEntity.class);
        final Map<Row, Collection<Token>> rows = doc.<Token,Row>findAllCovered(Row.class, Token.class);
        rows.values().forEach(r -> {
            final List<Token> tokens = new ArrayList<>(r);
            // Sorting by begin offset makes the walk go left to right, so currentNers always holds
            // the types of the tokens already passed. Example: tokens A(PERSON), B, C(DATE) give B
            // {PERSON} and C {PERSON}, while A gets no entry.
            tokens.sort(Comparator.comparing(Element::getBegin));
            final Set<String> currentNers = new HashSet<>();
            for (Token t : tokens) {
                if (!currentNers.isEmpty()) {
                    // A copy is stored because currentNers keeps growing; sharing it would give
                    // every token the row's final set.
                    tokenNers.put(Position.of(t), new HashSet<>(currentNers));
                }
                final Collection<NamedEntity> ner = tokenNer.get(t);
                if (nonNull(ner)) {
                    ner.forEach(entity -> currentNers.add(entity.getType()));
                }
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document doc, F focusedElem) {
        if (!(focusedElem instanceof Token)) {
            return emptyList();
        }
        final Position p = Position.of(focusedElem);
        if (!tokenNers.containsKey(p)) {
            return emptyList();
        }

        final Set<String> types = tokenNers.get(p);
        final List<Feature> features = new ArrayList<>(types.size());
        // Each type becomes one feature of weight 1.0, e.g. NOLOTIR_PERSON.
        types.forEach(s -> features.add(new Feature(FEATURE_NAME + "_" + s, 1.0d)));
        return features;

    }

    @OnDocumentComplete
    public void onComplete() {
        tokenNers.clear();
    }
}
