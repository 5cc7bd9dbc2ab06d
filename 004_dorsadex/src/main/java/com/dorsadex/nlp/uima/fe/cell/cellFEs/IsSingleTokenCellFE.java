/*
 * Marks an element with the feature IsSingleTokenCell, weight 1, when its focus cell holds exactly
 * one token. onDocumentStart computes the set of such cells for the whole document. extract checks
 * the element's focus cell against that set, so it relies on onDocumentStart having run for the
 * current document. onDocumentComplete empties the set.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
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
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@FeatureName(IsSingleTokenCellFE.FEATURE_NAME)
public class IsSingleTokenCellFE<F extends Element> implements FeatureExtractor<F> {
    public static final String FEATURE_NAME = "IsSingleTokenCell";

    private transient Set<Cell> cellsWithOneToken;
    /**
     * Built once in onInit and returned as is for every match; the singleton list is immutable, so
     * callers cannot change the shared result.
     */
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, final Class<F> klazz) {
        cacheBuilder.covering(klazz, Cell.class);
        cacheBuilder.covered(Cell.class, klazz);

        cacheBuilder.covered(Token.class, Cell.class);

        cellsWithOneToken = new HashSet<>();
        extractedFeatures = Collections.singletonList(new Feature(FEATURE_NAME, 1D));
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, final Class<F> klazz) {
        // Replaces the set rather than adding to it; a cell with zero tokens, or with two or more,
        // is left out.
        cellsWithOneToken = document.findAll(Cell.class).stream()
                .filter(cell -> {
                    final Collection<Token> tokens =
                            document.findCovered(Token.class, cell);
                    if (tokens.size() == 1) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toSet());
    }

    @Override
    public Collection<Feature> extract(final Document document, final F element) {
        // The focus cell comes from FeatureExtractorsUtils.getFocusCell; any cell not in the set
        // gives an empty list.
        final Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, element);
        if (cellsWithOneToken.contains(focusCell)) {
            return extractedFeatures;
        }

        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        cellsWithOneToken.clear();
    }
}
