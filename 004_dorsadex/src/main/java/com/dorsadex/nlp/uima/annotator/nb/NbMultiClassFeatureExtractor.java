/*
 * Turns each feature from a wrapped sub-extractor into one feature per class, using per-class
 * ratio values loaded from a CSV file. onInit must run before extract, because until then the
 * ratio map is empty and extract returns nothing. onDestroy empties this instance's copy of the
 * map without touching the shared cache.
 */
package com.dorsadex.nlp.uima.annotator.nb;

import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NbMultiClassFeatureExtractor<T extends Element> implements CompositeFeatureExtractor<T, T> {

    public static final String FEATURE_NAME = "MNB";

    protected String nbRatioFileName;

    protected FeatureExtractor<T> subExtractor;

    /**
     * Maps a feature name to its ratio for each class name. It is filled only by onInit.
     */
    protected transient Map<String, Map<String, Double>> ratioPerClassMap = new HashMap<>();

    public NbMultiClassFeatureExtractor() {
    }

    public NbMultiClassFeatureExtractor(String nbRatioFileName, FeatureExtractor<T> subExtractor) {
        this();
        this.nbRatioFileName = nbRatioFileName;
        this.subExtractor = subExtractor;
    }

    @OnInit
    public void onInit(Map<String, String> initParameters) {
        // Resetting the map before loading means a failed load leaves an empty map, not the
        // previous one.
        ratioPerClassMap = new HashMap<>();
        try {
            ratioPerClassMap = LMRatioPerClassCache.getInstance().load(nbRatioFileName);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    @Override
    public List<Feature> extract(Document document, T element) {
        Collection<Feature> subFeatures = subExtractor.extract(document, element);
        List<Feature> features = new ArrayList<>();
        for (Feature feature : subFeatures) {
            // Sub-features with no row in the ratio file are dropped. The sub-feature's own value
            // is never used, only its name.
            if (ratioPerClassMap.containsKey(feature.getName())) {
                Map<String, Double> featureRatios = ratioPerClassMap.get(feature.getName());
                for (Map.Entry<String, Double> ratioEntry : featureRatios.entrySet()) {
                    Double value = ratioEntry.getValue();
                    if (value != null) {
                        String className = ratioEntry.getKey();
                        // A sub-feature foo with ratios {A=0.5, B=1.2} yields foo__A with value
                        // 0.5 and foo__B with value 1.2.
                        features.add(new Feature(feature.getName() + "__" + className, value));
                    }
                }
            }
        }

        return features;
    }

    @OnDestroy
    public void onDestroy() {
        // Clears only the outer copy returned by the cache, so other extractors loaded from the
        // same file keep their data.
        ratioPerClassMap.clear();
    }

    @Override
    public Collection<FeatureExtractor<T>> getChildrenFeatureExtractors() {
        return Collections.singletonList(subExtractor);
    }
}
