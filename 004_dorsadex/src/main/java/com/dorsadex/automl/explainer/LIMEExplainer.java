/*
 * Produces LIME explanations for single predictions of a string-labelled classifier. The
 * constructor loads feature and outcome statistics from JSON files in the model folder and turns
 * them into Tribuo metadata. It wraps the classifier in a Tribuo-compatible model and builds one
 * LIME engine with a fixed seed. Each explain call keeps only features the encoder knows and
 * collapses repeated names to their smallest value. It then runs LIME and reports the top features
 * by absolute weight, the class scores, the average RMSE and the predicted label.
 */
package com.dorsadex.automl.explainer;

import com.oracle.labs.mlrg.olcut.util.Pair;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.nlp.uima.encoder.InMemoryFeatureEncoder;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.nlp.component.explanation.ExplanationResultsInfo;
import com.dorsadex.vds.nlp.component.explanation.IeExplanationResult;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.function.DoubleFunction;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tribuo.Example;
import org.tribuo.Excuse;
import org.tribuo.ImmutableFeatureMap;
import org.tribuo.ImmutableOutputInfo;
import org.tribuo.MutableOutputInfo;
import org.tribuo.OutputInfo;
import org.tribuo.RealInfo;
import org.tribuo.VariableInfo;
import org.tribuo.classification.Label;
import org.tribuo.classification.explanations.lime.LIMEExplanation;
import org.tribuo.impl.ArrayExample;
import org.tribuo.impl.ListExample;
import org.tribuo.regression.Regressor;

/**
 * The class explains local prediction of a model calling Tribuo LIME implementation.
 * Features are encoded with the model's own feature encoder outside Tribuo.
 */
public class LIMEExplainer {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Upper bound on the number of feature names reported as active.
     */
    private static final int MAX_NUM_FEATURES = 20;
    private static final int NUM_SAMPLES = 1000;

    private final Classifier<String> classifier;
    private final Path modelFolder;
    private final List<FeatureStatistics> featureStatistics;
    private final AutoMlLIMEBase lime;

    /**
     * Order matters here: modelFolder must be set before loadFeatureStatistics reads it, and
     * featureStatistics must be loaded before buildFeatureMap uses it. An unreadable statistics
     * file makes construction fail with SdkException.
     */
    public LIMEExplainer(Classifier<String> classifier, Path modelFolder, DoubleFunction<Double> scoreNormalizer) {
        this.classifier = classifier;
        this.modelFolder = modelFolder;
        this.featureStatistics = loadFeatureStatistics();
        ClassifierTribuoAdapter classifierAdapter = new ClassifierTribuoAdapter(classifier, scoreNormalizer);
        ImmutableFeatureMap featureInfos = buildFeatureMap();
        ImmutableOutputInfo<Label> outputInfo = buildOutputInfo();
        AutoMlTribuoModel tribuoModel = new AutoMlTribuoModel(classifierAdapter, featureInfos, outputInfo);
        boolean useInMemory = usesInMemoryEncoder(classifier);
        LiblinearTrainer innerModelTrainer = new LiblinearTrainer(useInMemory);
        // The seed of 1 fixes the random sequence, and this one generator is shared by every
        // explain call on the instance.
        this.lime = new AutoMlLIMEBase(new SplittableRandom(1), tribuoModel, innerModelTrainer, NUM_SAMPLES, classifier.getFeatureEncoder());
    }

    /**
     * Failures propagate from here, including a missing excuse; the two wrapper methods below
     * catch them.
     */
    public ExplanationResultsInfo explain(List<Feature> newFeatures) {
        List<Feature> aggregatedFeatures = aggregateEncodable(newFeatures);
        // The example's output is a placeholder; the reported label comes from the classifier's
        // prediction.
        Example<Label> sample = toLabelExample(aggregatedFeatures);
        LIMEExplanation explain = lime.explain(sample);
        List<String> activeFeatures = topExcuseNames(explain);

        ExplanationResultsInfo.Builder resultBuilder = new ExplanationResultsInfo.Builder().activeFeatures(activeFeatures);
        Map<String, Double> outputScores = toScoreMap(explain.getPrediction().getOutputScores());
        return resultBuilder
                .outputScores(outputScores)
                .averageRMSE(explain.getEvaluation().averageRMSE())
                .label(explain.getPrediction().getOutput().getLabel())
                .build();
    }

    /**
     * Returns null instead of throwing when explain fails, after logging a warning with the
     * document id.
     */
    public ExplanationResultsInfo explainClassificationModelPrediction(AutoMLDocument document, List<Feature> features) {
        try {
            return explain(features);
        } catch (Exception ex) {
            logger.warn("Document {} can not be processed by lime", document.getId(), ex);
            return null;
        }
    }

    /**
     * Attaches the token's text and begin and end offsets. Any failure yields Optional.empty after
     * a warning naming the token and document.
     */
    public Optional<IeExplanationResult> explainIeModelPrediction(AutoMLDocument document, List<Feature> features, Element token) {
        try {
            ExplanationResultsInfo explanationResult = explain(features);
            return Optional.of(new IeExplanationResult(explanationResult, token.getText(), token.getBegin(), token.getEnd()));
        } catch (Exception ex) {
            logger.warn("Token {} can not be processed by lime in document {}", token.getText(), document.getId(), ex);
            return Optional.empty();
        }
    }

    /**
     * Optional.get throws NoSuchElementException when the surrogate model gives no excuse; the
     * weights are those for the predicted label's name.
     */
    private List<String> topExcuseNames(LIMEExplanation explain) {
        Optional<Excuse<Regressor>> optionalExcuse = excuseFor(explain);
        List<Pair<String, Double>> excuse = optionalExcuse.get().excuse(explain.getPrediction().getOutput().getLabel());
        return topNamesByMagnitude(excuse);
    }

    /**
     * The explanation's model is a regressor, so its excuse needs a regression example. This one
     * has a single target dimension named after the predicted label and carrying its score. Its
     * features are the encoded ones from the adapter's Prediction.
     */
    private static Optional<Excuse<Regressor>> excuseFor(LIMEExplanation explain) {
        ArrayList<org.tribuo.Feature> exampleFeatures = new ArrayList<>();
        explain.getPrediction().getExample().forEach(exampleFeatures::add);
        Label labelPrediction = explain.getPrediction().getOutput();
        Regressor.DimensionTuple tuple = new Regressor.DimensionTuple(labelPrediction.getLabel(), labelPrediction.getScore());
        ArrayExample<Regressor> example = new ArrayExample<>(new Regressor(new Regressor.DimensionTuple[]{tuple}), exampleFeatures);
        return explain.getModel().getExcuse(example);
    }

    /**
     * Sorts by absolute weight, largest first, so a=0.3, b=-0.7, c=0.1 gives [b, a, c]. Strongly
     * negative features therefore rank as high as positive ones.
     */
    private static List<String> topNamesByMagnitude(List<Pair<String, Double>> excuse) {
        return excuse.stream()
                .sorted((left, right) -> -Double.compare(Math.abs(left.getB()), Math.abs(right.getB())))
                .limit(MAX_NUM_FEATURES)
                .map(Pair::getA)
                .collect(Collectors.toList());
    }

    /**
     * Filtering comes first, so names the encoder rejects never affect the minimum.
     */
    private List<Feature> aggregateEncodable(List<Feature> newFeatures) {
        List<Feature> encodableFeatures = filterEncodable(newFeatures);
        return mergeMinByName(encodableFeatures);
    }

    private AutoMlLIMEBase createLime(Classifier<String> classifier, DoubleFunction<Double> scoreNormalizer) {
        ClassifierTribuoAdapter classifierAdapter = new ClassifierTribuoAdapter(classifier, scoreNormalizer);
        ImmutableFeatureMap featureInfos = buildFeatureMap();
        ImmutableOutputInfo<Label> outputInfo = buildOutputInfo();
        AutoMlTribuoModel tribuoModel = new AutoMlTribuoModel(classifierAdapter, featureInfos, outputInfo);
        boolean useInMemory = usesInMemoryEncoder(classifier);
        LiblinearTrainer innerModelTrainer = new LiblinearTrainer(useInMemory);
        return new AutoMlLIMEBase(new SplittableRandom(1), tribuoModel, innerModelTrainer, NUM_SAMPLES, classifier.getFeatureEncoder());
    }

    /**
     * Because this is an instanceof check, subclasses of InMemoryFeatureEncoder also count.
     */
    private static boolean usesInMemoryEncoder(Classifier<String> classifier) {
        FeaturesEncoder featureEncoder = classifier.getFeatureEncoder();
        return featureEncoder instanceof InMemoryFeatureEncoder;
    }

    /**
     * Features keep their raw values here; the adapter encodes them when the model is called.
     */
    private static Example<Label> toLabelExample(List<Feature> aggregatedFeatures) {
        List<org.tribuo.Feature> features = aggregatedFeatures.stream()
                .map(f -> new org.tribuo.Feature(f.getName(), f.getValue()))
                .collect(Collectors.toList());
        Label output = new Label("LABEL##UNKNOWN", 1d);
        return new ListExample<>(output, features);
    }

    /**
     * A feature is kept only when encodeFeatureName returns non-null for its name; its value is
     * not checked.
     */
    private List<Feature> filterEncodable(List<Feature> newFeatures) {
        FeaturesEncoder encoder = classifier.getFeatureEncoder();
        return newFeatures.stream().filter(f -> encoder.encodeFeatureName(f.getName()) != null).collect(Collectors.toList());
    }

    /**
     * Keeps the smallest value for each name, so [x=3, x=1, y=2] becomes {x=1, y=2}. The output
     * comes from a HashMap, so its order is unspecified.
     */
    private static List<Feature> mergeMinByName(List<Feature> encodable) {
        Map<String, Double> minFeatures = new HashMap<>();
        for (Feature feature : encodable) {
            if (minFeatures.containsKey(feature.getName())) {
                double minValue = Math.min(minFeatures.get(feature.getName()), feature.getValue());
                minFeatures.put(feature.getName(), minValue);
            } else {
                minFeatures.put(feature.getName(), feature.getValue());

            }
        }
        return minFeatures.entrySet().stream()
                .map(kv -> new Feature(kv.getKey(), kv.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Only features the encoder can name are described, keyed by their original names, which are
     * the names the adapter keeps. Categorical features carry their value counts. Others carry
     * summary figures, passed max before min as RealInfo's constructor expects.
     */
    private ImmutableFeatureMap buildFeatureMap() {
        List<VariableInfo> variableInfos = new ArrayList<>(featureStatistics.size());
        FeaturesEncoder featureEncoder = classifier.getFeatureEncoder();
        for (FeatureStatistics fs : featureStatistics) {
            String encodedName = featureEncoder.encodeFeatureName(fs.getName());
            if (encodedName != null) {
                if (fs.isCategorical()) {
                    CategoricalInfoLocal info = new CategoricalInfoLocal(fs.getName(), fs.getValueCounts());
                    variableInfos.add(info);
                } else {
                    RealInfo info = new RealInfo(fs.getName(), fs.getCount(), fs.getMax(), fs.getMin(), fs.getMean(), fs.getSumSquares());
                    variableInfos.add(info);
                }
            }
        }
        return new ImmutableFeatureMap(variableInfos);
    }

    /**
     * Each key is taken from the Label's own name, not from the incoming map key.
     */
    private static Map<String, Double> toScoreMap(Map<String, Label> prediction) {
        HashMap<String, Double> map = new HashMap<>();
        prediction.forEach((label, value) -> map.put(value.getLabel(), value.getScore()));
        return map;
    }

    private ImmutableOutputInfo<Label> buildOutputInfo() {
        final Map<String, Integer> outcomeCounts = loadOutcomeStatistics();
        // Adds every outcome count in int arithmetic, so {A=30, B=70} gives 100 and an empty map
        // gives 0.
        final Integer totalObservations = outcomeCounts.values().stream().reduce(0, Integer::sum);

        // Only the total number of observations is provided; the rest of the output info is not supported
        return new ImmutableOutputInfo<Label>() {
            @Override
            public int getID(Label e) {
                return 0;
            }

            @Override
            public Label getOutput(int id) {
                return null;
            }

            @Override
            public long getTotalObservations() {
                return totalObservations;
            }

            public Iterator<Pair<Integer, Label>> iterator() {
                throw new UnsupportedOperationException();
            }

            @Override
            public Set<Label> getDomain() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int size() {
                throw new UnsupportedOperationException();
            }

            public int getUnknownCount() {
                throw new UnsupportedOperationException();
            }

            public ImmutableOutputInfo<Label> generateImmutableOutputInfo() {
                throw new UnsupportedOperationException();
            }

            public MutableOutputInfo<Label> generateMutableOutputInfo() {
                throw new UnsupportedOperationException();
            }

            public OutputInfo<Label> copy() {
                throw new UnsupportedOperationException();
            }

            public String toReadableString() {
                throw new UnsupportedOperationException();
            }

            public Iterable<Pair<String, Long>> outputCountsIterable() {
                throw new UnsupportedOperationException();
            }

            public org.tribuo.protos.core.OutputDomainProto serialize() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Reads feature-statistics.json from the model folder; an IOException becomes an SdkException
     * naming the file.
     */
    private List<FeatureStatistics> loadFeatureStatistics() {
        File featureStatisticsFile = modelFolder.resolve("feature-statistics.json").toFile();
        try {
            return JsonSerializationUtil.readObject(featureStatisticsFile);
        } catch (IOException e) {
            throw new SdkException("Feature statistics cannot be read from file " + featureStatisticsFile);
        }
    }

    /**
     * Reads outcome-statistics.json as a map from outcome name to count, reporting failures the
     * same way.
     */
    private Map<String, Integer> loadOutcomeStatistics() {
        File modelOutcomeStatistics = modelFolder.resolve("outcome-statistics.json").toFile();
        try {
            return JsonSerializationUtil.readObject(modelOutcomeStatistics);
        } catch (IOException e) {
            throw new SdkException("Outcome statistics cannot be read from file " + modelOutcomeStatistics);
        }
    }
}
