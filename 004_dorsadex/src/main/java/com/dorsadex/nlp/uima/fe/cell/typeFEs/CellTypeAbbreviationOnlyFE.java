/*
 * Gives every focus element of a cell the feature AbbrCll with value 1 when each of those
 * elements' trimmed text is made up only of uppercase ASCII letters. The start hook decides per
 * cell and stores the marked elements in a map. Extract looks them up, and the completion hook
 * clears the map before the next document.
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

@DependsOn(value = {Token.class, Cell.class})
@FeatureName(value = CellTypeAbbreviationOnlyFE.FEATURE_NAME)
public class CellTypeAbbreviationOnlyFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "AbbrCll";
    // One or more of A to Z and nothing else, checked after trimming: 'MD' and ' A ' match, while
    // 'MD,SPECIALIST', 'Md' and the empty string do not.
    private static final String ABBREVIATION_PATTERN = "^[A-Z]+$";
    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);

    private transient Map<T, List<Feature>> featureFocusElements;
    private transient Pattern abbreviationPattern;

    @OnInit
    public void onInit(CacheBuilder cb, Class<T> elementType) {
        cb.covered(elementType, Cell.class);
        cb.covering(Cell.class, elementType);

        // Created here rather than at declaration, so they exist only after the init hook has run.
        featureFocusElements = new HashMap<>();
        abbreviationPattern = Pattern.compile(ABBREVIATION_PATTERN);
    }

    @OnDocumentStart
    public void onDocumentStart(Document doc, Class<T> elementType) {
        Collection<Cell> cells = doc.findAll(Cell.class);

        List<Feature> features = Collections.singletonList(FEATURE);

        cells.forEach(cell -> {
            List<T> elements = ElementExtractorUtil.findAllFocusElements(doc, elementType, cell);
            // allMatch is true for an empty stream, but then the forEach below has nothing to
            // mark.
            if (elements.stream()
                        .map(Element::getText)
                        .allMatch(this::isAbbreviation)) {
                // Marks the whole cell or none of it: one lowercase or punctuated element leaves
                // all its neighbours unmarked too.
                elements.forEach(e -> featureFocusElements.put(e, features));
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        return featureFocusElements.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureFocusElements.clear();
    }

    // Loop form of the same all-elements test, stopping at the first element that fails.
    private boolean allMatchAbbreviation(List<T> elements) {
        for (Element element : elements) {
            if (!isAbbreviation(element.getText())) {
                return false;
            }
        }

        return true;
    }

    private boolean isAbbreviation(String text) {
        return abbreviationPattern.matcher(text.trim()).matches();
    }

}
