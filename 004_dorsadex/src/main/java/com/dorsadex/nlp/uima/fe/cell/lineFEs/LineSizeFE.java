/*
 * Counts the tokens each line covers and attaches that count to the line, or to every focus
 * element the line covers, emitting it as a LineSize feature. The map is filled in
 * onDocumentStart, read by extract and cleared in onDocumentComplete, so it only ever holds the
 * current document.
 */
package com.dorsadex.nlp.uima.fe.cell.lineFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@FeatureName(LineSizeFE.FEATURE_NAME)
@DependsOn({Line.class, Token.class})
public class LineSizeFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "LineSize";

    // Focus element to the token count of its line, for the current document.
    private transient Map<T, Integer> featureMap;

    @OnInit
    public void onInit(CacheBuilder registry, Class<T> focusedClass) {
        this.featureMap = new HashMap<>();

        registry.covered(Token.class, Line.class);
        registry.covered(focusedClass, Line.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusedClass) {
        Map<Line, Collection<Token>> lineTokensMap = document.findAllCovered(Line.class, Token.class);
        for (Map.Entry<Line, Collection<Token>> entry : lineTokensMap.entrySet()) {
            Line line = entry.getKey();
            Collection<Token> lineTokens = entry.getValue();
            // The size of the covered token collection, e.g. a line with four tokens gives 4.
            int lineSize = lineTokens.size();
            // isAssignable check should have taken care of type safety.
            if (Line.class.isAssignableFrom(focusedClass)) {
                featureMap.put((T)line, lineSize);
            } else {
                // An element covered by several lines keeps the size written last.
                document.findCovered(focusedClass, line).forEach(x -> featureMap.put(x, lineSize));
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        Integer lineSize = featureMap.get(focusElement);
        // Elements outside any processed line get no feature.
        if(lineSize == null) {
            return Collections.emptyList();
        } else {
            // Example: a line of four tokens yields "LineSize=4".
            return Collections.singletonList(new Feature(FEATURE_NAME + "=" + lineSize, 1.0));
        }
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Clears sizes so nothing from this document is returned for the next one.
        featureMap.clear();
    }

}
