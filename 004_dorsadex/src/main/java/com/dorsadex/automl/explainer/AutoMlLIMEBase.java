/*
 * Wraps Tribuo's LIME so that the sparse surrogate regressor sees encoded values. trainExplainer
 * receives the perturbed samples and the explained example and passes each through encode. It
 * drops the samples that come back empty and then hands over to the parent's training. The encoder
 * is set once at construction and used for every explanation this instance makes.
 */
package com.dorsadex.automl.explainer;

import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.vds.sdk.api.nlp.fe.UnifiedEncodedFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SplittableRandom;

import org.tribuo.Example;
import org.tribuo.Feature;
import org.tribuo.Model;
import org.tribuo.SparseModel;
import org.tribuo.SparseTrainer;
import org.tribuo.classification.Label;
import org.tribuo.classification.explanations.lime.LIMEBase;
import org.tribuo.impl.ArrayExample;
import org.tribuo.regression.Regressor;

/**
 * Tribuo's LIME whose surrogate model is trained on feature values encoded with the explained
 * model's own feature encoder; feature names are kept, features the encoder does not know are
 * dropped, and so are samples left without features.
 */
public class AutoMlLIMEBase extends LIMEBase {

    /**
     * Only encodeUnifiedAll is called on it, so its type parameter never matters here.
     */
    private final FeaturesEncoder<?> encoder;

    public AutoMlLIMEBase(SplittableRandom rng, Model<Label> model, SparseTrainer<Regressor> trainer, int numSamples,
                          FeaturesEncoder<?> encoder) {
        super(rng, model, trainer, numSamples);
        this.encoder = encoder;
    }

    @Override
    protected SparseModel<Regressor> trainExplainer(Example<Regressor> target, List<Example<Regressor>> samples) {
        List<Example<Regressor>> encodedSamples = new ArrayList<>(samples.size());
        for (Example<Regressor> sample : samples) {
            Example<Regressor> encoded = encode(sample);
            // A sample left without features tells the surrogate nothing and Tribuo rejects it.
            if (encoded.size() > 0) {
                encodedSamples.add(encoded);
            }
        }
        // The explained example goes through the same encoding as the samples but is passed on
        // without the emptiness check.
        return super.trainExplainer(encode(target), encodedSamples);
    }

    private Example<Regressor> encode(Example<Regressor> example) {
        List<Feature> features = new ArrayList<>(example.size());
        for (Feature feature : example) {
            // Each feature is sent alone in a one-element list, so its encoded value stays tied to
            // its name; when the encoder returns several entries, only the first value is used.
            List<UnifiedEncodedFeature> encoded = encoder.encodeUnifiedAll(Collections.singletonList(
                    new com.dorsadex.vds.sdk.api.nlp.fe.Feature(feature.getName(), feature.getValue())));
            if (!encoded.isEmpty()) {
                features.add(new Feature(feature.getName(), encoded.get(0).getValue()));
            }
        }
        ArrayExample<Regressor> result = new ArrayExample<>(example.getOutput(), features);
        // Output and weight are carried over unchanged; only the feature values differ from the
        // input example.
        result.setWeight(example.getWeight());
        return result;
    }
}
