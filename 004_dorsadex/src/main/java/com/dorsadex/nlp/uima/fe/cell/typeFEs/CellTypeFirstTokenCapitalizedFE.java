/*
 * Gives every focus element of a cell the feature FrstTknCptl with value 1 when the first token
 * covered by that cell begins with an uppercase ASCII letter. The start hook decides per cell and
 * fills an element-to-feature map. Extract only reads that map, and the completion hook clears it
 * before the next document.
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

@FeatureName(value = CellTypeFirstTokenCapitalizedFE.FEATURE_NAME)
@DependsOn({Cell.class, Token.class})
public class CellTypeFirstTokenCapitalizedFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "FrstTknCptl";

    // Only A to Z: 'Jane doe' qualifies through 'Jane', while 'iPhone', 'Éclair' and '1st' do not,
    // unlike the Unicode \p{Lu} check in CellTypeCapitalizationOnlyFE.
    private static final String CAPITALIZED_WORD_PATTERN = "^[A-Z].*";

    private transient Map<T, List<Feature>> focusedElementFeatures;
    private transient Pattern capitalizedWordPattern;

    @OnInit
    public void init(CacheBuilder cb, Class<T> elementType) {
        cb.covered(elementType, Cell.class);
        cb.covered(Token.class, Cell.class);

        focusedElementFeatures = new HashMap<>();
        capitalizedWordPattern = Pattern.compile(CAPITALIZED_WORD_PATTERN);
    }

    @OnDocumentStart
    public void documentStart(Document doc, Class<T> elementType) {
        // In a multi-token cell every focus element gets the feature
        // when the first token of the cell is capitalized
        Collection<Cell> cells = doc.findAll(Cell.class);

        List<Feature> features = Collections.singletonList(new Feature(FEATURE_NAME, 1.0));

        for (Cell cell : cells) {
            // Only the element at index 0 of this list is examined, so later lowercase tokens do
            // not matter.
            List<Token> tokens = doc.findCovered(Token.class, cell);
            if (isFirstTokenCapitalized(tokens)) {
                // Focus elements are looked up only for cells that pass, which skips the lookup
                // for all other cells.
                List<T> elements = ElementExtractorUtil.findAllFocusElements(doc, elementType, cell);

                elements.forEach(e -> focusedElementFeatures.put(e, features));
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, T onElement) {
        return focusedElementFeatures.getOrDefault(onElement, Collections.emptyList());
    }

    @OnDocumentComplete
    public void documentComplete() {
        focusedElementFeatures.clear();
    }

    private boolean isFirstTokenCapitalized(List<Token> tokens) {
        // A cell covering no tokens, such as an empty one, never gets the feature.
        if (tokens.isEmpty()) {
            return false;
        }

        String firstTokenText = tokens.get(0).getText();

        return isCapitalized(firstTokenText);
    }

    private boolean isCapitalized(String token) {
        // Trimming first means leading whitespace in a token does not hide its capital.
        return capitalizedWordPattern.matcher(token.trim()).matches();
    }

}
