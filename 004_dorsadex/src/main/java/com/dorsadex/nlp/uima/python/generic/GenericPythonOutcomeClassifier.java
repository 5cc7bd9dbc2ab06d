/*
 * Adapts a Python-backed classifier to the encoder-based classifier API. score encodes features
 * into liblinear nodes, rebuilds them as index/value features in a Record, asks the Python
 * classifier to predict, and decodes each returned label into a label-to-score map. The Python
 * classifier is initialized in the constructor. close releases it only while the shared execution
 * cache reports training, whereas closeForce releases it whenever it is set.
 */
package com.dorsadex.nlp.uima.python.generic;

import com.dorsadex.automl.pipeline.ExecutionCacheService;
import com.dorsadex.mlbridge.ml.classifier.BaseClassifier;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.ml.Prediction;
import com.dorsadex.vds.sdk.api.ml.PredictionResult;
import com.dorsadex.vds.sdk.api.ml.dataset.Record;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.ml.python.BasePythonClassifier;

import de.bwaldvogel.liblinear.FeatureNode;

import java.io.Closeable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GenericPythonOutcomeClassifier extends BaseClassifier<FeatureNode[], String, Integer> implements Closeable {

    private BasePythonClassifier classifier;

    public GenericPythonOutcomeClassifier(final FeaturesEncoder<FeatureNode[]> featuresEncoder,
                                   final OutcomeEncoder<String, Integer> outcomeEncoder, BasePythonClassifier classifier) {
        super(featuresEncoder, outcomeEncoder);
        this.classifier = classifier;
        classifier.init();
    }


    @Override
    public Map<String, Double> score(List<Feature> features) {
        try {
            FeatureNode[] encodedFeatures = featuresEncoder.encodeAll(features);

            // Each node's index becomes the feature name as a string, so index 17 with value 0.5
            // becomes Feature("17", 0.5).
            List<Feature> listFeatures = Arrays.asList(encodedFeatures).stream()
                    .map(f -> new Feature(String.valueOf(f.getIndex()), f.getValue()))
                    .collect(Collectors.toList());

            Prediction prediction = classifier.predict(toRecord(listFeatures));

            // Python labels are zero-based, the outcome encoder is one-based
            Map<String, Double> output = new HashMap<>();
            for(PredictionResult predictionResult : prediction.getResults()){
                // For example, Python label "0" is decoded as outcome 1 and "2" as outcome 3. If
                // two results decode to the same label, the later score overwrites the earlier
                // one.
                String  label = outcomeEncoder.decode(Integer.parseInt(predictionResult.getLabel())+1);
                Double score = predictionResult.getScore().doubleValue();
                output.put(label, score);
            }
            return output;
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    @Override
    public void close() {
        // Outside training the Python classifier is left open. closeForce is the release action
        // the builder registers with the cache.
        if (ExecutionCacheService.getInstance().isTraining()) {
            closeForce();
        }
    }

    public void closeForce() {
        if (classifier != null) {
            classifier.close();
        }
    }

    private static Record toRecord(List<Feature> features) {
        return Record.builder()
                .features(features)
                .build();
    }
}
