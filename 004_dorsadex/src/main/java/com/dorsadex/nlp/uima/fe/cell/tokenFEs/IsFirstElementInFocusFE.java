package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines whether a focus element is the 1st focus element covered by or covering a search element.
 * Provides the names of the {@link Element} classes separated by {@code _}.
 * For example, {@code Is1stInFocus_Token_NamedEntity}, where:
 * <ul>
 * <li>{@code Is1stInFocus} - constant name</li>
 * <li>{@code Token} - class of the focus element</li>
 * <li>{@code NamedEntity} - class of the search element</li>
 * </ul>
 * If the focus element is the 1st element for a given search element, expected
 * feature extraction results would be like below:
 * <table>
 * <tr>
 * <th>Feature name</th>
 * <th>Feature value</th>
 * </tr>
 * <tr>
 * <td>Is1stInFocus_Token_NamedEntity</td>
 * <td>1.0</td>
 * </tr>
 * </table>
 *
 * @param <F> focus element
 * @param <S> search element
 */
@FeatureName(IsFirstElementInFocusFE.FEATURE_NAME)
public class IsFirstElementInFocusFE<F extends Element, S extends Element> implements FeatureExtractor<F> {

    /**
     * Prefix of every feature name. The full name also carries the focus and search class names;
     * see buildFeatureName.
     */
    public static final String FEATURE_NAME = "Is1stInFocus";
    private static final String FEATURE_NAME_DELIMITER = "_";

    private final Class<S> searchClass;
    /**
     * Per-document state. onDocumentStart fills it, extract reads it, and onDocumentComplete
     * empties it so marks never carry into the next document.
     */
    private transient Map<F, List<Feature>> featuresMap;

    public IsFirstElementInFocusFE(Class<S> searchClass) {
        this.searchClass = searchClass;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> focusClass) {
        featuresMap = new HashMap<>();
        // Both containment directions are cached because a focus element may either be covered by
        // the search element or cover it.
        cacheBuilder.covered(focusClass, searchClass);
        cacheBuilder.covering(searchClass, focusClass);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<F> focusClass) {
        document.findAll(searchClass).forEach(searchElement -> {
            // Only the first element of the returned list is marked; a search element with no
            // focus elements marks nothing. A focus element that is first for several search
            // elements is put again with an equal feature.
            ElementExtractorUtil.findFocusElementsCoveredOrCoveringByElement(document, focusClass, searchElement)
                    .stream()
                    .limit(1)
                    .forEach(focusElement -> featuresMap.put(focusElement, Collections.singletonList(
                            new Feature(buildFeatureName(focusElement), 1d))));
        });
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        return featuresMap.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featuresMap.clear();
    }

    /**
     * The feature name is the following: {@link IsFirstElementInFocusFE#FEATURE_NAME} +
     * {@link IsFirstElementInFocusFE#FEATURE_NAME_DELIMITER} +
     * {@link Class#getSimpleName()} +
     * {@link IsFirstElementInFocusFE#FEATURE_NAME_DELIMITER} +
     * {@link Class#getSimpleName()}
     */
    private String buildFeatureName(F focusElement) {
        // Uses the runtime class of the focus element, so an instance of a subclass yields its own
        // simple name rather than the declared focus class name.
        return StringUtils.join(
                FEATURE_NAME,
                FEATURE_NAME_DELIMITER,
                focusElement.getClass().getSimpleName(),
                FEATURE_NAME_DELIMITER,
                searchClass.getSimpleName()
        );
    }

}
