/*
 * Turns the counts produced by a wrapped extractor into TF-IDF weights. Before training or
 * loading, extract wraps the raw features in a single TransformableFeature carrying this
 * extractor's name. train gathers those wrappers from training instances into a frequency table.
 * After that, extract weights each raw feature by its inverse document frequency and drops names
 * missing from the table. The table can be written to, and restored from, a tab-separated file,
 * which also marks the extractor as trained.
 */
package com.dorsadex.nlp.uima.fe.tfidf;

import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Multiset;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.feature.executor.TransformableFeature;
import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

/**
 * Acts as a composite whose only child is the sub-extractor, and as a trainable extractor whose
 * whole state lives in the IDFMap.
 */
public class TfidfExtractor<OUTCOME_T, FOCUS_T extends Element> implements TrainableFeatureExtractor<OUTCOME_T>, CompositeFeatureExtractor<FOCUS_T, FOCUS_T> {

    public static final String FEATURE_NAME = "TF-IDF";

    /**
     * Must equal the name of the wrapper emitted before training, because createIdfMap counts only
     * wrappers carrying this name.
     */
    protected String name;
    protected FeatureExtractor<FOCUS_T> subExtractor;
    protected IDFMap idfMap;
    /**
     * Switches extract from emitting raw wrappers to emitting weighted features; train and load
     * set it, and nothing here clears it.
     */
    protected boolean isTrained;
    /**
     * Null disables pruning; otherwise names counted fewer times than this are dropped after
     * training.
     */
    protected Integer minDocumentFrequency;
    private final FrequencyType frequencyType;

    public TfidfExtractor(String name, FeatureExtractor<FOCUS_T> subExtractor) {
            this(name, subExtractor, FrequencyType.DOCUMENT);
    }

    public TfidfExtractor(String name, FeatureExtractor<FOCUS_T> subExtractor, FrequencyType frequencyType) {
        this(name, subExtractor, frequencyType, null);
    }

    public TfidfExtractor(String name, FeatureExtractor<FOCUS_T> subExtractor, FrequencyType frequencyType,
                          Integer minDocumentFrequency) {
        this.name = name;
        this.subExtractor = subExtractor;
        this.isTrained = false;
        this.idfMap = new IDFMap();
        this.frequencyType = frequencyType;
        this.minDocumentFrequency = minDocumentFrequency;
    }

    public int getTotalDocumentCount() {
        return idfMap.getTotalDocumentCount();
    }

    public int getDF(String featureName) {
        return idfMap.getDF(featureName);
    }

    public FeatureExtractor<FOCUS_T> getSubExtractor() {
        return subExtractor;
    }

    public double getIDF(String featureName) {
        return idfMap.getIDF(featureName);
    }

    /**
     * Raw count times IDF, the same product extract computes; e.g. a count of 3 with an IDF of 0.5
     * gives 1.5.
     */
    public double getTfIdf(Feature feature) {
        int rawFeatureValue = (int) feature.getValue();
        return rawFeatureValue * idfMap.getIDF(feature.getName());
    }

    public String getName() {
        return name;
    }

    @Override
    public void train(Iterable<Instance<OUTCOME_T>> trainingInstances) {
        // Replaces any earlier or loaded table outright instead of adding to it.
        idfMap = createIdfMap(trainingInstances);
        isTrained = true;
        // Pruning runs on the finished counts; load applies no threshold.
        if (minDocumentFrequency != null) {
            idfMap.reduceFeatureSpace(minDocumentFrequency);
        }
    }

    /**
     * @param uri location of the file the document frequencies are written to.
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public void save(URI uri) throws IOException {
        idfMap.save(uri);
    }

    /**
     * @param uri location of the file the document frequencies are read from.
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public void load(URI uri) throws IOException {
        // Reads into the current table, so entries from an earlier train or load are added to,
        // while the document total is overwritten.
        idfMap.load(uri);
        isTrained = true;
    }

    @Override
    public List<Feature> extract(Document doc, FOCUS_T focusElement) {
        Collection<Feature> rawFeatures = subExtractor.extract(doc, focusElement);

        List<Feature> result = new ArrayList<>();

        if (isTrained) {
            // Names absent from the table, including those removed by pruning, produce no output.
            rawFeatures.stream()
                    .filter(feature -> idfMap.contains(feature.getName()))
                    .forEach(feature -> {
                        int rawFeatureValue = (int) feature.getValue();
                        double tf_idf = rawFeatureValue * idfMap.getIDF(feature.getName());
                        // The prefix keeps weighted names apart from raw ones, e.g. a raw
                        // "word=the" becomes "TF-IDF_word=the".
                        result.add(new Feature(FEATURE_NAME + "_" + feature.getName(), tf_idf));
                    });
        } else {
            // The raw features travel unweighted inside one wrapper so that train can later find
            // them in instances by this extractor's name.
            result.add(new TransformableFeature(name, new ArrayList<>(rawFeatures)));
        }

        return result;

    }

    protected IDFMap createIdfMap(Iterable<Instance<OUTCOME_T>> trainingInstances) {
        final IDFMap idfMap = new IDFMap();

        for (Instance<OUTCOME_T> instance : trainingInstances) {
            // Each instance counts as one document toward the total, even when it holds no
            // matching wrapper.
            instance.getFeatures().stream()
                    .filter(this::isTransformableNamed)
                    .map(feature -> (TransformableFeature) feature)
                    .forEach(feature -> {
                        for (Feature rawFeature : feature.getFeatures()) {
                            // Escaping line breaks and tabs keeps every name on one line and free
                            // of the tab column separator used by save and load.
                            final String rawFeatureName = escapeFeatureName(rawFeature);

                            // TOKEN adds the raw value as a count, e.g. 3 adds three and a value
                            // of zero or less adds nothing; DOCUMENT adds one per raw feature
                            // regardless of its value.
                            if (frequencyType == FrequencyType.TOKEN) {
                                IntStream.range(0, (int) rawFeature.getValue())
                                        .forEach(i -> idfMap.add(rawFeatureName));
                            } else if (frequencyType == FrequencyType.DOCUMENT) {
                                idfMap.add(rawFeatureName);
                            }
                        }
                    });
            idfMap.incTotalDocumentCount();
        }

        return idfMap;
    }

    public Collection<FeatureExtractor<FOCUS_T>> getChildrenFeatureExtractors() {
        return Collections.singletonList(subExtractor);
    }

    private Feature weighFeature(Feature feature) {
        int rawFeatureValue = (int) feature.getValue();
        double tf_idf = rawFeatureValue * idfMap.getIDF(feature.getName());
        return new Feature(FEATURE_NAME + "_" + feature.getName(), tf_idf);
    }

    private boolean isTransformableNamed(Feature feature) {
        return feature instanceof TransformableFeature && name.equals(feature.getName());
    }

    private static String escapeFeatureName(Feature feature) {
        return feature.getName()
                .replace("\r", "<c_r>")
                .replace("\n", "<n_l>")
                .replace("\t", "<h_tab>");
    }

    /**
     * Chooses whether training counts raw features (DOCUMENT) or sums their values (TOKEN).
     */
    public enum FrequencyType {
        TOKEN,
        DOCUMENT
    }

    /**
     * Holds per-name counts in insertion order plus a count of training documents; getIDF combines
     * the two.
     */
    protected static class IDFMap {
        private static final String LANGUAGE_MODEL_FILE_SEPARATOR = "\\t";
        private final Pattern lmFileSeparatorPattern = Pattern.compile(LANGUAGE_MODEL_FILE_SEPARATOR);
        private final Multiset<String> documentFreqMap = LinkedHashMultiset.create();
        private int totalDocumentCount = 0;

        public IDFMap() {

        }

        public void add(String word) {
            documentFreqMap.add(word);
        }

        public void incTotalDocumentCount() {
            totalDocumentCount += 1;
        }

        public int getTotalDocumentCount() {
            return totalDocumentCount;
        }

        public int getDF(String word) {
            return documentFreqMap.count(word);
        }

        public double getIDF(String word) {
            final int df = getDF(word);
            // The +1 on the count keeps an unseen name from dividing by zero; e.g. 10 documents
            // with a count of 3 give ln(12/4) ≈ 1.10, and a count of 11 or more gives an IDF of
            // zero or below.
            return Math.log((double) (totalDocumentCount + 2) / (df + 1));
        }

        public void reduceFeatureSpace(int minWordDocumentFreq) {
            documentFreqMap.entrySet().removeIf(entry -> {
                // Entries at exactly the threshold stay; with a threshold of 2, a name seen once
                // is removed and one seen twice is kept.
                if (entry.getCount() < minWordDocumentFreq) {
                    return true;
                }
                return false;
            });
        }

        public boolean contains(String word) {
            return documentFreqMap.contains(word);
        }

        public void save(URI uri) throws IOException {
            try (BufferedWriter out = Files.newBufferedWriter(Paths.get(uri))) {
                // The first line holds the document total and each later line one name and its
                // count, tab-separated; Locale.ROOT fixes how the numbers are formatted.
                out
                        .append(String.format(Locale.ROOT, "NUM DOCUMENTS\t%d%n", totalDocumentCount));

                for (Multiset.Entry<String> entry : documentFreqMap.entrySet()) {
                    out
                            .append(String.format(Locale.ROOT, "%s\t%d%n",
                                    entry.getElement(),
                                    entry.getCount()));
                }
            }
        }

        public void load(URI uri) throws IOException {
            try (BufferedReader in = Files.newBufferedReader(Paths.get(uri))) {
                String line = in.readLine();
                // Expects the header line written by save; an empty file gives a null line, and
                // this split then throws.
                String[] split = lmFileSeparatorPattern.split(line);
                totalDocumentCount = Integer.parseInt(split[1]);
                while ((line = in.readLine()) != null) {
                    split = lmFileSeparatorPattern.split(line);
                    // A name repeated in the file has its counts summed, since Multiset.add adds
                    // occurrences.
                    documentFreqMap.add(split[0], Integer.parseInt(split[1]));
                }
            }
        }
    }
}
