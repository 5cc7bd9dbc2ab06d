/*
 * Emits, per cell, the share of its tokens that lie outside named entities as a whole-number
 * percentage, e.g. PercentageOfTokensInCellNotInNer=66. onDocumentStart builds the finished
 * Feature objects once per document and stores them per cell or per token. extract returns the
 * stored feature, and onDocumentComplete clears the map.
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
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Feature returns percentage of tokens that not in NER from total number of tokens within cell
 */
@DependsOn({Token.class, Cell.class, Table.class})
@FeatureName(PercentageOfTokensInCellNotInNerFE.FEATURE_NAME)
public class PercentageOfTokensInCellNotInNerFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "PercentageOfTokensInCellNotInNer";
    public static final String FEATURE_NAME_DELIMITER = "=";

    // Stores ready-made Feature objects, so extract does no formatting; one instance is shared by
    // all tokens of a cell.
    private transient Map<Element, Feature> featureMap;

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
            if (!tokens.isEmpty()) { //exclude cells with no tokens inside
                // A token covered by two overlapping entities is counted twice, so tokenNumber can
                // reach zero or below.
                final int numOfNerTokens = countTokensInNamedEntities(document, cell);
                final int tokenNumber = tokens.size() - numOfNerTokens;
                // The ratio is truncated, not rounded: 3 tokens with 1 inside an entity gives 2/3,
                // or 66.67, stored as 66.
                final int percentage = (int) (100 * ((double) tokenNumber / (double) tokens.size()));
                // String.join with a single element returns the name unchanged, so the label is
                // the name, then "=", then the percentage.
                final Feature feature = new Feature(String.join(FEATURE_NAME_DELIMITER, FEATURE_NAME) + FEATURE_NAME_DELIMITER + percentage, 1D);
                // The feature is built for every cell with tokens but stored only when some token
                // lies outside the entities; a cell fully covered by entities yields nothing.
                if (tokenNumber > 0) {
                    // True when klazz is Cell or a supertype of Cell; otherwise the entries go
                    // under the cell's tokens.
                    if (klazz.isAssignableFrom(Cell.class)) {
                        featureMap.put(cell, feature);
                    } else {
                        tokens.forEach(token -> featureMap.put(token, feature));
                    }
                }
            }
        });
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        return featureMap.containsKey(element) ? Collections.singletonList(featureMap.get(element)) : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    private static int countTokensInNamedEntities(Document document, final Cell cell) {
        return document.findCovered(NamedEntity.class, cell).stream()
                .mapToInt(namedEntity -> document.findCovered(Token.class, namedEntity).size()).sum();
    }
}
