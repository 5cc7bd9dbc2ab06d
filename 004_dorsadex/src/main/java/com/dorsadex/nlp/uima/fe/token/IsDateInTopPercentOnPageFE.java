/*
 * Marks elements on a line that contains at least one date and that starts within the top given
 * percent of its page's begin-to-end span. The @OnInit hook registers line-in-page and
 * element-in-line coverage caches. @OnDocumentStart scans every page once and fills featureMap,
 * extract only looks elements up, and @OnDocumentComplete clears the map. The hooks must therefore
 * run in that order for each document.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Page;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@DependsOn({Page.class, Line.class})
@FeatureName(IsDateInTopPercentOnPageFE.FEATURE_NAME)
public class IsDateInTopPercentOnPageFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "IsDInTP";

    private final double percentage;

    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);

    private transient List<Feature> features;

    private transient Map<Element, List<Feature>> featureMap;

    public IsDateInTopPercentOnPageFE(final int percentage) {
        // Dividing by 100D keeps the fraction: 20 becomes 0.2, where integer division would give
        // 0.
        this.percentage = percentage / 100D;
    }

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, final Class<T> elementType) {
        cacheBuilder.covered(Line.class, Page.class);
        cacheBuilder.covered(elementType, Line.class);
        features = Collections.singletonList(FEATURE);
        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, final Class<T> elementType) {
        document.findAll(Page.class).forEach(page -> {
            final Collection<Line> dateLines = document.findCovered(Line.class, page).stream()
                    .filter(line -> Utilities.getDateCountInString(line.getText()) > 0)
                    .collect(Collectors.toList());
            // Example: a page spanning 1000 to 2000 with percentage 0.2 has a threshold of 200. A
            // date line beginning at 1150 (relative 150) qualifies, while one at 1250 (relative
            // 250) does not.
            final double threshold = (page.getEnd() - page.getBegin()) * percentage;

            dateLines.forEach(line -> {
                final int relativeBegin = line.getBegin() - page.getBegin();

                // When the element type is Line or a subtype, the line itself is keyed; otherwise
                // each element the line covers is keyed. A Line-typed line beyond the threshold
                // falls into the else branch, where the repeated threshold test keeps anything
                // from being added.
                if (Line.class.isAssignableFrom(elementType) && relativeBegin <= threshold) {
                    featureMap.put(line, features);
                } else {
                    final List<T> coveredElements = document.findCovered(elementType, line);
                    for (T coveredElement : coveredElements) {
                        if (relativeBegin <= threshold) {
                            featureMap.put(coveredElement, features);
                        }
                    }
                }
            });
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        // Elements not flagged during onDocumentStart get an empty list.
        return featureMap.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Clearing the map keeps flags from one document from carrying into the next.
        featureMap.clear();
    }
}
