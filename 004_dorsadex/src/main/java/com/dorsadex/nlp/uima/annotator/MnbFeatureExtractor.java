/*
 * Turns an element into one probability feature per category using a Multinomial Naive Bayes table
 * loaded from CSV. A sub-extractor first produces features for the element, and the names of those
 * features are looked up as terms in the table. Each category's score starts at the log of its
 * document count and adds the log of each matching term ratio. The scores are then normalized into
 * probabilities. The table is loaded in onInit and shared across instances through a static cache
 * keyed by file name.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of {@link CompositeFeatureExtractor} that implements logic on converting {@link Element} to the set of
 * features. All features rely on a Multinomial Naive Bayes model loaded from a CSV file.
 *
 * @param <T> the data type this {@link FeatureExtractor} works on
 */
@SuppressWarnings("rawtypes")
public class MnbFeatureExtractor<T extends Element> implements CompositeFeatureExtractor<T, T> {

    public static final String NAME = "MnbScoreFE";

    protected FeatureExtractor<T> subExtractor;
    protected String nbRatioFileName;

    private String featureNamePrefix;

    /**
     * Marked transient, so Java serialization leaves it out. onInit sets it from the cache.
     */
    private transient MnbCsvExtractor ratioData;

    /**
     * The cache is static and keyed by file name, so every instance that points at the same CSV
     * shares one loaded table.
     */
    private static final Map<String, MnbCsvExtractor> ratioDataCache = new ConcurrentHashMap<>();

    public MnbFeatureExtractor() {
    }

    public MnbFeatureExtractor(String nbRatioFileName, FeatureExtractor<T> subExtractor) {
        this.nbRatioFileName = nbRatioFileName;
        this.subExtractor = subExtractor;
        // The prefix includes a hash of the sub-extractor. Two extractors with different
        // sub-extractors therefore produce different feature names.
        featureNamePrefix = new StringBuilder(NAME)
                .append("_")
                .append(ComponentRegisterUtils.generateHash(subExtractor))
                .toString();
    }

    @OnInit
    public void onInit(Map<String, String> properties) {
        try {
            // The check here is done without the lock. loadRatioDataIntoCache repeats it under the
            // lock, so two threads cannot both parse the same file.
            if (!ratioDataCache.containsKey(nbRatioFileName)) {
                loadRatioDataIntoCache();
            }
            ratioData = ratioDataCache.get(nbRatioFileName);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    @Override
    public List<Feature> extract(Document ownerDocument, T element) {
        // Only the names of the input features are used; their values are ignored. Names that are
        // not in the table add nothing.
        Collection<Feature> inputFeatures = subExtractor.extract(ownerDocument, element);

        List<Feature> features = new ArrayList<>();

        // Fresh array per call, holding the log document count per category. The loop below adds
        // to it.
        double[] classProbabilities = computeLogDocumentCounts();

        for (Feature feature : inputFeatures) {
            List<Double> ratios = ratioData.getRatio(feature.getName());
            if (ratios != null) {
                for (int i = 0; i < classProbabilities.length; i++) {
                    // The ratios are indexed by category position, so each term row needs at least
                    // as many ratios as there are categories. For example, counts 2 and 2 and one
                    // term with ratios 0.4 and 0.1 give log 0.8 and log 0.2, which normalize to
                    // 0.8 and 0.2.
                    classProbabilities[i] += Math.log(ratios.get(i));
                }
            }
        }

        // Normalization
        double max = Arrays.stream(classProbabilities).max().orElse(0);
        double sum = Arrays.stream(classProbabilities).map(score -> Math.exp(score - max)).sum();
        // The log scores become probabilities that sum to 1, e.g. log(3) and log(1) give 0.75 and
        // 0.25; the largest is subtracted first so that exp does not overflow.
        for (int i = 0; i < classProbabilities.length; i++) {
            // Feature names follow the prefix, "_c_", and then the category name, in the category
            // order from the CSV.
            features.add(new Feature(
                    featureNamePrefix + "_c_" + ratioData.getCategories().get(i),
                    Math.exp(classProbabilities[i] - max) / sum));
        }

        return features;
    }

    public Collection<FeatureExtractor<T>> getChildrenFeatureExtractors() {
        return Collections.singletonList(subExtractor);
    }

    private double[] computeLogDocumentCounts() {
        double[] classProbabilities = new double[ratioData.getCategories().size()];

        List<Double> docs = ratioData.getDocuments();
        for (int i = 0; i < classProbabilities.length; i++) {
            Double d = docs.get(i);
            // A zero count gives a score of 0 instead of the log of 0, the same start as a count
            // of 1.
            if (d == 0.0) {
                classProbabilities[i] = 0;
            } else {
                classProbabilities[i] = Math.log(d);
            }
        }

        return classProbabilities;
    }

    private void loadRatioDataIntoCache() {
        // A single lock across all file names. The second check skips a file that another thread
        // loaded while this one waited.
        synchronized (ratioDataCache) {
            // Maybe data has been already loaded in another thread?
            if (ratioDataCache.containsKey(nbRatioFileName)) {
                return;
            }
            try {
                MnbCsvExtractor data = MnbCsvExtractor.load(new File(nbRatioFileName));
                ratioDataCache.put(nbRatioFileName, data);
            } catch (IOException e) {
                throw new SdkException(e);
            }
        }
    }

}
