/*
 * Gives every focus element of a cell the feature CptlCll with value 1 when each element's trimmed
 * text begins with an uppercase letter of any script. The start hook, which receives an
 * IeDocument, decides per cell and fills an element-to-feature map. Extract only reads that map,
 * and the completion hook clears it.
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
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@DependsOn(value = {Token.class, Cell.class})
@FeatureName(value = CellTypeCapitalizationOnlyFE.FEATURE_NAME)
public class CellTypeCapitalizationOnlyFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "CptlCll";
    // \p{Lu} accepts any Unicode uppercase letter, so 'Jane' and 'Éclair' match while 'jane', '1A'
    // and an empty string do not; because '.' does not match line breaks without DOTALL, text with
    // an inner newline fails.
    private static final String CAPITALIZED_WORD_PATTERN = "^\\p{Lu}.*";

    private transient Map<T, List<Feature>> featuredFocusElements;
    private transient Pattern capitalizedWordPattern;

    @OnInit
    public void onInit(CacheBuilder cb, Class<T> elementType) {
        cb.covered(elementType, Cell.class);
        cb.covering(Cell.class, elementType);

        featuredFocusElements = new HashMap<>();
        capitalizedWordPattern = Pattern.compile(CAPITALIZED_WORD_PATTERN);
    }

    @OnDocumentStart
    public void onDocumentStart(IeDocument doc, Class<T> elementType) {
        Collection<Cell> cells = doc.findAll(Cell.class);

        // Built once per document and shared by every marked element.
        List<Feature> features = Collections.singletonList(new Feature(FEATURE_NAME, 1.0));

        cells.forEach(cell -> {
            List<T> elements = ElementExtractorUtil.findAllFocusElements(doc, elementType, cell);
            if (elements.stream()
                        .map(Element::getText)
                        .allMatch(this::isCapitalized)) {
                elements.forEach(e -> featuredFocusElements.put(e, features));
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        return featuredFocusElements.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featuredFocusElements.clear();
    }

    // Same test as the stream above, written as a loop that returns false at the first element
    // that fails.
    private boolean allCapitalized(List<T> elements) {
        for (Element element : elements) {
            if (!isCapitalized(element.getText())) {
                return false;
            }
        }

        return true;
    }

    private boolean isCapitalized(String text) {
        return capitalizedWordPattern.matcher(text.trim()).matches();
    }

}
