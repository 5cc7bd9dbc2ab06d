/*
 * Gives focus elements the SpclChrCll feature with value 1.0 when every focus element found in
 * their Cell is made only of punctuation, em dashes and whitespace. The test is made per cell, so
 * one element with other text disqualifies all elements of that cell. onInit creates the map,
 * onDocumentStart fills it, extract looks elements up, and onDocumentComplete clears it between
 * documents.
 */
package com.dorsadex.nlp.uima.fe.cell.typeFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The feature extractor returns:
 * <ol>
 * <li> empty list: if the cell context is not all special chars</li>
 * <li> a single feature as its value: if the cell context is all special chars</li>
 * </ol>
 *
 */
@DependsOn({Cell.class, Token.class})
@FeatureName(CellTypeSpecialCharOnlyFE.FEATURE_NAME)
public class CellTypeSpecialCharOnlyFE<T extends Element> implements FeatureExtractor<T> {
    public final static String FEATURE_NAME = "SpclChrCll";
    // Without UNICODE_CHARACTER_CLASS, \p{Punct} and \s cover ASCII characters only, which is why
    // the em dash is listed explicitly; an en dash, for example, does not match. The + requires at
    // least one character, so empty text never matches.
    private static final String SPECIAL_CHARS_PATTERN = "[\\p{Punct}—\\s]+";
    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);
    private final transient Pattern specialCharsPattern;
    // Keyed by the element object itself, so lookups in extract rely on the equals and hashCode of
    // T.
    private transient Map<T, List<Feature>> featureFocusElements;

    public CellTypeSpecialCharOnlyFE() {
        // match punctuation, em dash and whitespace only
        this.specialCharsPattern = Pattern.compile(SPECIAL_CHARS_PATTERN);
    }

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> forClass) {
        builder.covered(forClass, Cell.class);
        builder.covering(Cell.class, forClass);
        featureFocusElements = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document doc, Class<T> forClass) {
        List<Feature> featuresList = Collections.singletonList(FEATURE);
        Collection<Cell> cells = doc.findAll(Cell.class);
        cells.forEach(cell -> {
            List<T> focusElements = ElementExtractorUtil.findAllFocusElements(doc, forClass, cell);
            // An empty focus list passes this check but adds nothing to the map.
            if (allSpecialChars(focusElements)) {
                focusElements.forEach(focusElement -> featureFocusElements.put(focusElement, featuresList));
            }
        });
    }

    /**
     *
     * @return A feature named "{@value CellTypeSpecialCharOnlyFE#FEATURE_NAME}"
     */
    @Override
    public Collection<Feature> extract(Document doc, T focusElement) {
        // Every matching element shares the same immutable single-feature list.
        return featureFocusElements.getOrDefault(focusElement, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureFocusElements.clear();
    }

    private boolean allSpecialChars(List<T> focusElements) {
        for (T focusElement : focusElements) {
            if(!matchesSpecialChars(focusElement.getText())) {
                return false;
            }
        }
        return true;
    }

    // matches() requires the whole text to fit the pattern, not just a substring of it.
    private boolean matchesSpecialChars(String text) {
        return specialCharsPattern.matcher(text).matches();
    }
}
