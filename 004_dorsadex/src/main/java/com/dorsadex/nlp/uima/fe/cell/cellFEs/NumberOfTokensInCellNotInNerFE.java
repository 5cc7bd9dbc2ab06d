/*
 * Counts, per cell, the tokens not covered by named entities and emits the count as
 * NumberOfTokensInCellNotInNer=n. onDocumentStart does all the counting and fills the map. extract
 * only looks the element up, and onDocumentComplete clears the map before the next document.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Feature returns number of tokens that are not in named entities within cell
 * No feature is returned if all tokens in cell are covered by NER
 */
@DependsOn({Token.class, Cell.class, NamedEntity.class})
@FeatureName(NumberOfTokensInCellNotInNerFE.FEATURE_NAME)
public class NumberOfTokensInCellNotInNerFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "NumberOfTokensInCellNotInNer";

    // Keyed by Element rather than T because, depending on klazz, the entries are either cells or
    // tokens.
    private transient Map<Element, Integer> featureMap;

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, final Class<T> klazz) {
        cacheBuilder.covered(Token.class, Cell.class);
        cacheBuilder.covered(NamedEntity.class, Cell.class);
        cacheBuilder.covered(Token.class, NamedEntity.class);

        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, final Class<T> klazz) {
        document.findAll(Cell.class).forEach(cell -> {
            final Collection<Token> tokens = document.findCovered(Token.class, cell);
            if (!tokens.isEmpty()){ //exclude cells with no tokens inside
                // Tokens are summed per named entity of the cell, so a token inside two
                // overlapping entities is subtracted twice. Example: 5 tokens with entities
                // covering 2 and 1 tokens gives 5 - 3 = 2.
                final int numOfNerTokens = document.findCovered(NamedEntity.class, cell).stream()
                        .mapToInt(namedEntity -> document.findCovered(Token.class, namedEntity).size()).sum();
                final int number = tokens.size() - numOfNerTokens;
                // A result of zero or below, as when entities cover every token, leaves no entry
                // and so no feature.
                if (number > 0) {
                    // True when klazz is Cell or a supertype of Cell such as Element, and then the
                    // cell is the key. For any other klazz the count is stored under each token of
                    // the cell, so only token lookups find it.
                    if (klazz.isAssignableFrom(Cell.class)) {
                        featureMap.put(cell, number);
                    } else {
                        tokens.forEach(token -> featureMap.put(token, number));
                    }
                }
            }
        });
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        final Integer number = featureMap.get(element);
        return number == null ? Collections.emptyList()
                : Collections.singletonList(new Feature(FEATURE_NAME + "=" + number, 1D));
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }
}
