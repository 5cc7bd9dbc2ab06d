/*
 * Turns the distinct token texts inside each cell into string patterns, using the subclass's
 * generatePatterns, and returns them as features named getName() + "_" + pattern for the focus
 * element. onDocumentStart maps each cell, or each focus element inside it, to its pattern set.
 * extract only reads that map, and onDocumentComplete clears it.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

@DependsOn({Cell.class, Token.class})
public abstract class BaseCellTokenFeatureExtractor<F extends Element> implements FeatureExtractor<F> {

    // The key is the cell itself or a focus element covered by it. All elements in the same cell
    // share one pattern collection.
    private transient Map<Element, Collection<String>> featureMap;

    @OnInit
    public void onInit(CacheBuilder builder, Class<F> focusElementType) {
        builder.covered(Cell.class, Token.class);
        builder.covered(focusElementType, Cell.class);

        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<F> focusElementType) {
        mapCellFeatures(document, focusElementType);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        // An element that lies in no cell, or whose cell has no tokens, gets null or an empty
        // collection and therefore an empty list.
        Collection<String> patterns = featureMap.get(element);
        if (CollectionUtils.isNotEmpty(patterns)) {
            return patterns.stream().map(this::toFeature).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    // Prefix of every feature: a name "N" with a pattern "dd" gives "N_dd".
    protected abstract String getName();

    // Called once per distinct token text in a cell. Patterns are gathered into a set, so two
    // tokens that map to the same pattern yield a single feature.
    protected abstract String generatePatterns(String text);

    private void mapCellFeatures(Document document, Class<F> focusElementType) {
        document.findAllCovered(Cell.class, Token.class).forEach((cell, tokens) -> {
            // When the focus type is Cell or a subtype, the cell is the key; otherwise each focus
            // element covered by the cell is a key.
            if (Cell.class.isAssignableFrom(focusElementType)) {
                // putIfAbsent keeps the first mapping when an element is reached through more than
                // one cell.
                featureMap.putIfAbsent(cell, collectPatterns(tokens));
            } else {
                List<F> covered = document.findCovered(focusElementType, cell);
                if (CollectionUtils.isNotEmpty(covered)) {
                    // Patterns are computed only for cells that cover focus elements, once per
                    // cell, and shared by those elements.
                    Collection<String> patterns = collectPatterns(tokens);
                    covered.forEach(c -> featureMap.putIfAbsent(c, patterns));
                }
            }
        });
    }

    private Collection<String> collectPatterns(Collection<Token> tokens) {
        if (CollectionUtils.isNotEmpty(tokens)) {
            // distinct avoids calling generatePatterns again for repeated token texts. The result
            // is a set, so pattern order is not kept.
            return tokens.stream()
                    .map(Element::getText)
                    .distinct()
                    .map(this::generatePatterns)
                    .collect(Collectors.toSet());
        } else {
            return Collections.emptyList();
        }
    }

    private Collection<Feature> toFeatures(Collection<String> patterns) {
        return patterns.stream().map(this::toFeature).collect(Collectors.toList());
    }

    private Feature toFeature(String pattern) {
        // The separator is appended as a char, which concatenates as "_".
        return new Feature(getName() + '_' + pattern, 1d);
    }
}
