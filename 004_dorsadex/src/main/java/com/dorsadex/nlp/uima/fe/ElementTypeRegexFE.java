/*
 * Marks focus elements linked to any search-class element whose trimmed text contains a match of
 * the pattern. onDocumentStart scans each search element once. For every match it stores one
 * shared single-feature list against each focus element that ElementExtractorUtil finds for it.
 * extract only looks that map up, and onDocumentComplete empties it. The feature is binary: a
 * focus gets it once, however many matching elements reach it.
 */
package com.dorsadex.nlp.uima.fe;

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
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@FeatureName(ElementTypeRegexFE.FEATURE_NAME)
public class ElementTypeRegexFE<SEARCH extends Element, FOCUS extends Element> implements FeatureExtractor<FOCUS> {

    public static final String FEATURE_NAME = "ElementPattern";

    private final String featureName;
    private final Pattern pattern;
    private final Class<SEARCH> searchClass;

    @SuppressWarnings({"squid:S1948"})
    private transient Map<FOCUS, List<Feature>> featureMap = new HashMap<>();


    public ElementTypeRegexFE(String featureName, Pattern pattern, Class<SEARCH> searchClass) {
        this.featureName = featureName;
        this.pattern = pattern;
        this.searchClass = searchClass;
    }

    private String buildFeatureName() {
        // Concatenated without a separator, so featureName "Date" yields "ElementPatternDate".
        return StringUtils.join(FEATURE_NAME, featureName);
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<FOCUS> focusClass) {
        // The transient map is recreated here because a deserialized instance would not have one.
        cacheBuilder.bidirectional(focusClass, searchClass);
        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<FOCUS> focusClass) {
        final Collection<SEARCH> elementsWithPattern = document.findAll(searchClass);
        // One immutable list with weight 1.0, shared by every focus entry for this document.
        final List<Feature> features = Collections.singletonList(new Feature(buildFeatureName(),
                1.0));

        elementsWithPattern
                .forEach(element -> {
                    // find succeeds on a match anywhere in the trimmed text, not only a full
                    // match, so pattern \d matches "ab1".
                    if (pattern.matcher(trimmedText(element)).find()) {
                        ElementExtractorUtil.findAllFocusElements(document, focusClass, element)
                                .forEach(focus -> featureMap.put(focus, features));
                    }
                });
    }

    @Override
    public Collection<Feature> extract(Document document, FOCUS element) {
        // Focus elements with no matching search element get an empty list.
        return featureMap.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    private static String trimmedText(Element element) {
        return element.getText().trim();
    }


}
