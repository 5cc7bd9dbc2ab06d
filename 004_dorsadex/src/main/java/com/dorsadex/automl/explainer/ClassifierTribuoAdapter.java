/*
 * Wraps a string-labelled classifier so Tribuo's LIME code can call it as a classification model.
 * predict converts a Tribuo example into the classifier's own feature list, scores it, and passes
 * every score through the normalizer. It then builds a Prediction that holds one Label per class
 * and the highest-scoring one. The Prediction's example is rebuilt with encoded values under the
 * original feature names. No state is kept beyond the two constructor arguments.
 */
package com.dorsadex.automl.explainer;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.vds.sdk.api.nlp.fe.UnifiedEncodedFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleFunction;
import java.util.stream.Collectors;

import org.tribuo.Example;
import org.tribuo.Feature;
import org.tribuo.Prediction;
import org.tribuo.classification.Label;
import org.tribuo.impl.ListExample;

/**
 * The adapter converts model to Tribuo-compatible interface.
 *
 * Two conversions are applied:
 * - feature encoding: the features of the returned example are encoded with the classifier's feature encoder,
 *      in the same form as they are passed into the model
 * - score normalization: the scores returned by the classifier are passed through the provided normalizer
 *      to bring them into [0...1] range
 */
public class ClassifierTribuoAdapter {

    /**
     * Applied to each raw class score; a null result would make the toMap collector throw
     * NullPointerException.
     */
    private final DoubleFunction<Double> scoreNormalizer;
    private final Classifier<String> classifier;

    public ClassifierTribuoAdapter(Classifier<String> classifier, DoubleFunction<Double> scoreNormalizer) {
        this.classifier = classifier;
        this.scoreNormalizer = scoreNormalizer;
    }

    public Prediction<Label> predict(Example<Label> sample) {
        Map<String, Double> scores = classifier.score(toUnifiedFeatures(sample));
        Map<String, Double> normalizedScores = scores.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> scoreNormalizer.apply(e.getValue())));
        Label bestLabel = selectBestLabel(normalizedScores);
        // Each class name keys a Label carrying its normalized score, e.g. normalized {A=0.8,
        // B=0.3} gives {A→(A,0.8), B→(B,0.3)} and a best label of A.
        Map<String, Label> labelMap = normalizedScores.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> new Label(e.getKey(), e.getValue())));
        List<Feature> featuresToTribuo = encodeFeatures(sample);
        // The wrapped example keeps the sample's own output but holds encoded features rather than
        // raw ones; the probability flag is set to true.
        return new Prediction<>(bestLabel, labelMap, 0, new ListExample(sample.getOutput(), featuresToTribuo), true);
    }

    /**
     * With no scores at all, the result falls back to the placeholder "LABEL##UNKNOWN" with score
     * 0.
     */
    private static Label selectBestLabel(Map<String, Double> normalizedScores) {
        return normalizedScores.entrySet()
                .stream()
                .max(Comparator.comparingDouble(Map.Entry::getValue))
                .map(entry -> new Label(entry.getKey(), entry.getValue()))
                .orElse(new Label("LABEL##UNKNOWN", 0d));
    }

    /**
     * Encodes one feature at a time so each encoded value can be paired with the name it came
     * from. Features that encode to nothing are dropped, and only the first encoded entry is kept.
     */
    private List<Feature> encodeFeatures(Example<Label> sample) {
        List<Feature> featuresToTribuo = new ArrayList<>(sample.size());
        FeaturesEncoder encoder = classifier.getFeatureEncoder();
        for (Feature feature : sample) {
            List<com.dorsadex.vds.sdk.api.nlp.fe.Feature> unifiedFeatures = Collections.singletonList(new com.dorsadex.vds.sdk.api.nlp.fe.Feature(feature.getName(), feature.getValue()));
            List<UnifiedEncodedFeature> encodedFeatures = encoder.encodeUnifiedAll(unifiedFeatures);
            if (!encodedFeatures.isEmpty()) {
                com.dorsadex.vds.sdk.api.nlp.fe.Feature originalFeature = unifiedFeatures.get(0);
                UnifiedEncodedFeature encodedFeature = encodedFeatures.get(0);
                featuresToTribuo.add(new Feature(originalFeature.getName(), encodedFeature.getValue()));
            }
        }
        return featuresToTribuo;
    }

    /**
     * Copies names and values one to one, keeping order and duplicates, without encoding.
     */
    private static List<com.dorsadex.vds.sdk.api.nlp.fe.Feature> toUnifiedFeatures(Example<Label> sample) {
        List<com.dorsadex.vds.sdk.api.nlp.fe.Feature> unifiedFeatures = new ArrayList<>();
        for (Feature feature : sample) {
            com.dorsadex.vds.sdk.api.nlp.fe.Feature transformedFeature = new com.dorsadex.vds.sdk.api.nlp.fe.Feature(feature.getName(), feature.getValue());
            unifiedFeatures.add(transformedFeature);
        }
        return unifiedFeatures;
    }
}
