/*
 * Fits a weighted linear regression by writing the dataset and the per-example weights to
 * temporary files in liblinear text format, running the weighted liblinear Train entry point
 * in-process with the L2-regularized L2-loss SVR solver, and reading the feature weights back from
 * the saved model file. Only the output dimension with the largest magnitude in the first example
 * is fitted; every other dimension gets a vector built from zero indices and zero values. train
 * drives the steps in order: write the weight file, format and write the training data, create the
 * model file, train, load the weights, then delete the files. The nested LiblinearModel keeps one
 * weight vector per output ID, predicts by dot product, and reports top features and per-feature
 * contributions.
 */
package com.dorsadex.automl.explainer;

import com.google.common.math.DoubleMath;
import com.oracle.labs.mlrg.olcut.provenance.Provenance;
import com.oracle.labs.mlrg.olcut.util.Pair;
import com.dorsadex.automl.explainer.liblinear.weighted.Model;
import com.dorsadex.automl.explainer.liblinear.weighted.Train;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.ml.liblinear.LiblinearClassifier;

import de.bwaldvogel.liblinear.InvalidInputDataException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.tribuo.Dataset;
import org.tribuo.Example;
import org.tribuo.Excuse;
import org.tribuo.Feature;
import org.tribuo.ImmutableFeatureMap;
import org.tribuo.ImmutableOutputInfo;
import org.tribuo.Prediction;
import org.tribuo.SparseModel;
import org.tribuo.SparseTrainer;
import org.tribuo.VariableInfo;
import org.tribuo.WeightedExamples;
import org.tribuo.math.la.SparseVector;
import org.tribuo.math.la.VectorTuple;
import org.tribuo.provenance.ModelProvenance;
import org.tribuo.provenance.TrainerProvenance;
import org.tribuo.provenance.impl.TrainerProvenanceImpl;
import org.tribuo.regression.Regressor;
import org.tribuo.regression.impl.SkeletalIndependentRegressionSparseModel;
import org.tribuo.regression.slm.SparseLinearModel;

/**
 * Weighted regression trainer that uses the Liblinear L2-regularized L2-loss support vector regression (primal) solver.
 */
public class LiblinearTrainer implements SparseTrainer<Regressor>, WeightedExamples {
    /**
     * When true, a constant feature 1:1 is written at liblinear index 1 for every example, and the
     * matching first weight is dropped after training.
     */
    private final boolean addBias;

    /**
     * Counts calls to train; it is incremented in the same synchronized block that captures
     * provenance, so each run's provenance is taken before its own increment.
     */
    protected int trainInvocationCounter = 0;

    /**
     * Creates a trainer, by default sets the bias to false.
     */
    public LiblinearTrainer() {
        this(false);
    }

    /**
     * Creates a trainer, with bias set accordingly to the argument.
     *
     * @param addBias True if the training data should contain a bias term.
     */
    public LiblinearTrainer(boolean addBias) {
        this.addBias = addBias;
    }

    @Override
    public SparseModel<Regressor> train(Dataset<Regressor> examples, Map<String, Provenance> runProvenance) {
        // Each example must carry a known target value, because its dimension value becomes the
        // liblinear label.
        if (examples.getOutputInfo().getUnknownCount() > 0) {
            throw new IllegalArgumentException("The supplied Dataset contained unknown Outputs, and this Trainer is supervised.");
        }

        final TrainerProvenance trainerProvenance;
        synchronized (this) {
            trainerProvenance = getProvenance();
            trainInvocationCounter++;
        }

        final ImmutableFeatureMap featureIDMap = examples.getFeatureIDMap();
        final ImmutableOutputInfo<Regressor> outputIDInfo = examples.getOutputIDInfo();
        final Set<Regressor> domain = outputIDInfo.getDomain();
        final int outputCount = outputIDInfo.size();
        final int featureCount = featureIDMap.size();
        final String[] names = new String[outputCount];
        // Indexed by output ID, as is names, so position i of both describes the same dimension.
        final SparseVector[] weights = new SparseVector[outputCount];

        // create weights
        final double[] instanceWeights = IntStream.range(0, examples.size())
                .mapToDouble(i -> examples.getExample(i).getWeight())
                .toArray();
        // Collects every temporary file so a single deleteFiles call at the end removes them
        // together.
        final List<File> filesToBeDeleted = new ArrayList<>();

        // Liblinear pairs the i-th weight line with the i-th training line, so this file follows
        // example index order while buildTrainingData follows the dataset iterator.
        final File weightFile = createWeightFile(instanceWeights);
        filesToBeDeleted.add(weightFile);

        // Chosen from the first example only; an empty dataset makes the iterator's next() throw
        // NoSuchElementException.
        final String dominantDimensionName = findDominantName(examples);

        for (Regressor regressor : domain) {
            final int outputID = outputIDInfo.getID(regressor);
            // Only the first name of each domain Regressor is used as its dimension name.
            final String dimensionName = regressor.getNames()[0];
            names[outputID] = dimensionName;

            // Only this one dimension is sent to liblinear; all others take the zero-filled
            // branch.
            if (dimensionName.equals(dominantDimensionName)) {
                // build training data in liblinear format
                final String trainingData = buildTrainingData(examples, dimensionName);
                final File trainingDataFile = createDataFile(trainingData);
                filesToBeDeleted.add(trainingDataFile);

                // model file
                final File modelFile = createModelFile();
                filesToBeDeleted.add(modelFile);

                // train model
                // -q is quiet
                // -s is solver: L2-regularized L2-loss support vector regression (primal)
                // -W instance weights
                final String[] args = new String[]{
                        "-q",
                        "-s", String.valueOf(LiblinearClassifier.Solver.L2R_L2LOSS_SVR.getId()),
                        "-W", weightFile.getAbsolutePath(),
                        trainingDataFile.getAbsolutePath(),
                        modelFile.getAbsolutePath()
                };
                // Blocks until liblinear has written the trained model to modelFile.
                trainModel(args);

                // load weights
                double[] modelWeights = loadWeights(modelFile);

                // The bias was written as liblinear feature 1, so it is the first loaded weight.
                // With 3 features and a bias, 4 weights load and the last 3 remain.
                if (addBias) {
                    modelWeights = Arrays.copyOfRange(modelWeights, 1, modelWeights.length);
                }
                // Dense layout: feature ID i is stored at index i with modelWeights[i].
                weights[outputID] = SparseVector.createSparseVector(
                        featureCount,
                        IntStream.range(0, featureCount).toArray(),
                        modelWeights
                );
            } else {
                // fill with zeros
                final int[] indices = new int[featureCount];
                final double[] values = new double[featureCount];
                weights[outputID] = SparseVector.createSparseVector(featureCount, indices, values);
            }
        }

        // delete tmp files
        deleteFiles(filesToBeDeleted);

        // model provenance
        final ModelProvenance provenance = new ModelProvenance(
                SparseLinearModel.class.getName(), OffsetDateTime.now(), examples.getProvenance(),
                trainerProvenance, runProvenance);
        // Passes bias=false because the bias weight has already been removed, so prediction-time
        // feature vectors must not carry a bias slot either.
        return new LiblinearModel("liblinear-model", provenance, featureIDMap, outputIDInfo, names, weights, false);
    }

    @Override
    public int getInvocationCount() {
        return trainInvocationCounter;
    }

    @Override
    public TrainerProvenance getProvenance() {
        return new TrainerProvenanceImpl(this);
    }

    /**
     * Writes one weight per line, as String.valueOf text, in UTF-8, in the order of the input
     * array.
     */
    private static File createWeightFile(final double[] weights) {
        try {
            final File weightFile = File.createTempFile("liblinear", ".wgt");
            final List<String> lines = Arrays.stream(weights)
                    .mapToObj(String::valueOf)
                    .collect(Collectors.toList());
            FileUtils.writeLines(weightFile, StandardCharsets.UTF_8.name(), lines);
            return weightFile;
        } catch (IOException e) {
            throw new SdkException("Model instance weights cannot be written");
        }
    }

    private static File createDataFile(final String data) {
        try {
            final File trainingFile = File.createTempFile("training-data", ".liblinear");
            FileUtils.write(trainingFile, data, StandardCharsets.UTF_8.name());
            return trainingFile;
        } catch (IOException e) {
            throw new SdkException("Training data cannot be written");
        }
    }

    private static File createModelFile() {
        try {
            return File.createTempFile("model", ".liblinear");
        } catch (IOException e) {
            throw new SdkException("ModelF file cannot be created");
        }
    }

    /**
     * Runs liblinear's command-line entry point with the given arguments and rethrows its checked
     * exceptions as SdkException with the cause attached.
     */
    private static void trainModel(final String[] args) {
        try {
            Train.main(args);
        } catch (IOException | InvalidInputDataException e) {
            throw new SdkException("Liblinear model cannot be trained", e);
        }
    }

    /**
     * Reads the model file written by trainModel and returns its weight array in feature-index
     * order.
     */
    private static double[] loadWeights(final File modelFile) {
        try {
            return Model.load(modelFile).getFeatureWeights();
        } catch (IOException e) {
            throw new SdkException("Weights of trained model cannot be read");
        }
    }

    // finds the dimension with the largest absolute value in the first example
    private static String findDominantName(final Dataset<Regressor> examples) {
        // Uses the first example's output as the sample. Ties keep the earlier index because of
        // the strict comparison: values [0.5, -2.0, 2.0] give index 1.
        final Regressor sample = examples.iterator().next().getOutput();
        final String[] names = sample.getNames();
        final double[] values = sample.getValues();
        int dominantIdx = 0;
        for (int i = 0; i < names.length; i++) {
            if (Math.abs(values[i]) > Math.abs(values[dominantIdx])) {
                dominantIdx = i;
            }
        }
        return names[dominantIdx];
    }

    // convert examples to the format required by liblinear training application
    private String buildTrainingData(final Dataset<Regressor> examples, final String dimensionName) {
        final ImmutableFeatureMap featureIDMap = examples.getFeatureIDMap();
        final int exampleCount = examples.size();
        final List<String> lines = new ArrayList<>(exampleCount);
        for (Example<Regressor> example : examples) {
            final String line = formatExample(example, dimensionName, featureIDMap);
            lines.add(line);
        }
        // Each formatted line already ends in a newline, so no separator is needed.
        return String.join("", lines);
    }

    private String formatExample(final Example<Regressor> example, final String dimensionName,
                                 final ImmutableFeatureMap featureIDMap) {
        final StringBuilder sb = new StringBuilder();

        // The label, and the bias feature when enabled, are written only if the example has this
        // dimension.
        final Optional<Regressor.DimensionTuple> optionalDimension = example.getOutput().getDimension(dimensionName);
        optionalDimension.ifPresent(dimensionTuple -> {
            // The dimension value is the regression label that starts the liblinear line.
            sb.append(dimensionTuple.getValue());
            if (addBias) {
                // constant bias feature at index 1
                sb.append(" 1:1 ");
            }
            sb.append(" ");
        });

        // every feature is in the format 'index:value'.
        // liblinear indices are 1-based and shifted by one more when the bias term takes index 1
        for (Feature feature : example) {
            // Feature ID 0 becomes liblinear index 1 without a bias, or index 2 with one.
            final int index = featureIDMap.getID(feature.getName()) + 1 + (addBias ? 1 : 0);
            sb.append(index).append(':');
            final double value = feature.getValue();
            // Whole values are written without a fraction: 3.0 is written as "3", while 0.25 stays
            // "0.25".
            if (DoubleMath.isMathematicalInteger(value)) {
                sb.append((int) value);
            } else {
                sb.append(value);
            }
            sb.append(' ');
        }
        // Replaces the separator space left by the last append, so each example ends in exactly
        // one newline.
        sb.setCharAt(sb.length() - 1, '\n');
        return sb.toString();
    }

    private static void deleteFiles(final List<File> files) {
        // deleteQuietly ignores missing files and failed deletions, so cleanup never throws.
        files.forEach(FileUtils::deleteQuietly);
    }

    /**
     * A regression model that computes a prediction in the standard way
     * using a bias parameter and a weight vector.
     */
    public static class LiblinearModel extends SkeletalIndependentRegressionSparseModel {

        /**
         * Controls whether createFeatures adds a bias element to the prediction-time feature
         * vector.
         */
        private final boolean bias;

        /**
         * One vector per output dimension, indexed like dimensions.
         */
        private final SparseVector[] weights;

        public LiblinearModel(String name, ModelProvenance provenance,
                              ImmutableFeatureMap featureIDMap, ImmutableOutputInfo<Regressor> outputIDInfo,
                              String[] dimensionNames, SparseVector[] weights,
                              boolean bias) {
            super(name, dimensionNames, provenance, featureIDMap, outputIDInfo, buildFeatureNames(dimensionNames, featureIDMap, weights));
            this.weights = weights;
            this.bias = bias;
        }

        @Override
        protected Regressor.DimensionTuple scoreDimension(int i, SparseVector features) {
            // A vector with no active elements yields a constant 1 instead of a dot product.
            // Otherwise, weights {0:2, 1:-1} with features {0:3, 1:4} give 6 - 4 = 2.
            double prediction = weights[i].numActiveElements() > 0 ? weights[i].dot(features) : 1;
            return new Regressor.DimensionTuple(dimensions[i], prediction);
        }

        @Override
        protected SparseVector createFeatures(Example<Regressor> example) {
            // Feature IDs from the map are used directly as vector indices, which is the same
            // dense layout that train gives the weights.
            return SparseVector.createSparseVector(example, featureIDMap, bias);
        }

        /**
         * {@inheritDoc}
         * <p>
         * Note that a weight without a feature in the feature map is reported as "BIAS".
         */
        @Override
        public Map<String, List<Pair<String, Double>>> getTopFeatures(int n) {
            // A negative n asks for every weight: all features plus one slot for a possible bias
            // entry. An n of 0 is rejected by PriorityQueue's capacity check.
            if (n < 0) {
                n = this.featureIDMap.size() + 1;
            }
            // Ranks weights by absolute value, so large negative weights count as strongly as
            // large positive ones.
            Comparator<Pair<String, Double>> comp = Comparator.comparingDouble(pair -> Math.abs(pair.getB()));
            Map<String, List<Pair<String, Double>>> map = new HashMap<>();

            // The queue is a min-heap on |weight|, so peek() is the weakest of the weights kept so
            // far and is evicted when a stronger one arrives.
            PriorityQueue<Pair<String, Double>> q = new PriorityQueue<>(n, comp);
            for (int i = 0; i < dimensions.length; i++) {
                q.clear();
                for (VectorTuple tuple : weights[i]) {
                    VariableInfo info = featureIDMap.get(tuple.index);
                    // A vector index with no entry in the feature map is reported as BIAS.
                    String name = info == null ? "BIAS" : info.getName();
                    Pair<String, Double> curr = new Pair<>(name, tuple.value);
                    if (q.size() < n) {
                        q.offer(curr);
                    } else if (comp.compare(curr, q.peek()) > 0) {
                        q.poll();
                        q.offer(curr);
                    }
                }
                List<Pair<String, Double>> topN = new ArrayList<>();
                while (!q.isEmpty()) {
                    topN.add(q.poll());
                }
                // Polling returns weights in ascending |weight|, so reversing gives descending
                // order. With weights 0.1, -3 and 2 and n=2, the result is [-3, 2].
                Collections.reverse(topN);
                map.put(dimensions[i], topN);

            }
            return map;
        }

        @Override
        public Optional<Excuse<Regressor>> getExcuse(Example<Regressor> example) {
            // The excuse pairs the prediction with each feature's contribution, computed as weight
            // times feature value.
            Prediction<Regressor> prediction = predict(example);
            Map<String, List<Pair<String, Double>>> weightsMap = new HashMap<>();
            SparseVector features = createFeatures(example);
            for (int i = 0; i < dimensions.length; i++) {
                List<Pair<String, Double>> simpleWeights = new ArrayList<>();
                for (VectorTuple v : features) {
                    // For example, weight 2 times feature value 0.5 gives a contribution of 1.0.
                    double newWeight = weights[i].get(v.index) * v.value;
                    simpleWeights.add(new Pair<>(featureIDMap.get(v.index).getName(), newWeight));
                }
                // Sorts by signed contribution, largest first, so strongly negative contributions
                // come last rather than by magnitude.
                simpleWeights.sort((o1, o2) -> o2.getB().compareTo(o1.getB()));
                weightsMap.put(dimensions[i], simpleWeights);
            }
            return Optional.of(new Excuse<>(example, prediction, weightsMap));
        }

        @Override
        protected org.tribuo.Model<Regressor> copy(String newName, ModelProvenance newProvenance) {
            // Copies the weight vectors and the dimension-name array, and shares the feature map
            // and output info.
            return new LiblinearModel(newName, newProvenance,
                    featureIDMap, outputIDInfo,
                    Arrays.copyOf(dimensions, dimensions.length),
                    copyWeights(), bias);
        }

        private SparseVector[] copyWeights() {
            SparseVector[] newWeights = new SparseVector[weights.length];
            for (int i = 0; i < weights.length; i++) {
                newWeights[i] = weights[i].copy();
            }
            return newWeights;
        }

        /**
         * Lists, for each dimension, the feature names at the weight vector's indices in iteration
         * order; an index equal to the feature map size is named BIAS. The result is handed to the
         * superclass constructor.
         */
        private static Map<String, List<String>> buildFeatureNames(final String[] dimensionNames,
                                                                   final ImmutableFeatureMap featureIDMap,
                                                                   final SparseVector[] weights) {
            final Map<String, List<String>> featureNames = new HashMap<>();
            for (int i = 0; i < dimensionNames.length; i++) {
                List<String> values = new ArrayList<>();
                for (VectorTuple v : weights[i]) {
                    if (v.index == featureIDMap.size()) {
                        values.add("BIAS");
                    } else {
                        values.add(featureIDMap.get(v.index).getName());
                    }
                }
                featureNames.put(dimensionNames[i], values);
            }
            return featureNames;
        }
    }
}
