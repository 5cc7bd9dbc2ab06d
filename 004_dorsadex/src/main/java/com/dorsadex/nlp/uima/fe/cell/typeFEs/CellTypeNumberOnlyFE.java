/*
 * Gives each focus element inside a Cell one feature, NmbrCll with value 1.0, when its text splits
 * into at least one whitespace-separated token and every token passes Utilities.isNumber. onInit
 * must run first, since it creates the cache map and the shared feature list. onDocumentStart then
 * tests every focus element of every Cell and caches the hits by Position. extract is only a
 * lookup in that map, and onDocumentComplete empties it so one document's positions never answer
 * for the next.
 */
package com.dorsadex.nlp.uima.fe.cell.typeFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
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
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The feature extractor returns:
 * <ol>
 * <li> empty list: if the cell context is not all numbers.</li>
 * <li> a single feature as its value: if the cell context is all numbers</li>
 * </ol>
 */
@DependsOn(Cell.class)
@FeatureName(CellTypeNumberOnlyFE.FEATURE_NAME)
public class CellTypeNumberOnlyFE<F extends Element> implements FeatureExtractor<F> {
    public static final String FEATURE_NAME = "NmbrCll";
    /**
     * Holds only positive results for the current document; elements that failed the test have no
     * entry at all.
     */
    private transient Map<Position, List<Feature>> featuresCache;
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder builder, Class<F> forClass) {
        builder.covered(forClass, Cell.class);
        builder.covering(Cell.class, forClass);
        featuresCache = new HashMap<>();
        // One immutable list is shared by every cached entry, so callers of extract cannot modify
        // what they receive.
        extractedFeatures = Collections.singletonList(new Feature(FEATURE_NAME, 1.0));
    }

    @OnDocumentStart
    public void onDocumentStart(Document doc, Class<F> forClass) {
        Collection<Cell> cells = doc.findAll(Cell.class);
        cells.forEach(cell -> {
            List<F> focusElements = ElementExtractorUtil.findAllFocusElements(doc, forClass, cell);
            focusElements.forEach(focusElement -> {
                boolean isNumber = false;
                // The default StringTokenizer delimiters are space, tab, newline, carriage return
                // and form feed, so empty or blank text yields no tokens and stays non-numeric.
                // For example, "12 345" gives two tokens that are both checked, and a single
                // failing token stops the loop early.
                final StringTokenizer st = new StringTokenizer(focusElement.getText());
                if (st.hasMoreTokens()) {
                    isNumber = true;
                    while (st.hasMoreTokens()) {
                        final String token = st.nextToken();
                        if (!Utilities.isNumber(token)) {
                            isNumber = false;
                            break;
                        }
                    }
                }
                if (isNumber) {
                    featuresCache.put(Position.of(focusElement), extractedFeatures);
                }
            });
        });
    }

    @Override
    public Collection<Feature> extract(Document doc, F focusElement) {
        // Elements not seen at document start, or that failed the test, get an empty list rather
        // than null.
        return featuresCache.getOrDefault(Position.of(focusElement), Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featuresCache.clear();
    }

    private static boolean isNumberOnly(Element element) {
        final StringTokenizer st = new StringTokenizer(element.getText());
        if (!st.hasMoreTokens()) {
            return false;
        }

        while (st.hasMoreTokens()) {
            final String token = st.nextToken();
            if (!Utilities.isNumber(token)) {
                return false;
            }
        }
        return true;
    }
}
