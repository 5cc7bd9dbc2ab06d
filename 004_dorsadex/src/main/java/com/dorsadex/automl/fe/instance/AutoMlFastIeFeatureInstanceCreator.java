/*
 * Extracts features for every focus element in a document and writes two files per document, one
 * with per-extractor heuristics and one with hashed features and their positions. For each search
 * element, the focus elements go through a keep-negatives filter and then every configured element
 * filter. Each focus element is paired with an outcome built from the scored elements that the
 * search element covers, and the inherited executor is run on it. Per focus element, each
 * extractor's hashed feature names feed an aggregator under that extractor's name, and all of its
 * hashed features with values are stored against its begin and end offsets. Both outputs gather in
 * one result object per document and are written under the base name of the document id.
 */
package com.dorsadex.automl.fe.instance;

import com.dorsadex.automl.fe.printer.FastFeaturesIePrinter;
import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.automl.filter.FeatureItem;
import com.dorsadex.automl.search.heuristic.ie.FeatureHeuristicsResultsPrinter;
import com.dorsadex.automl.search.heuristic.ie.IeFeatureHeuristicsResultsPrinter;
import com.dorsadex.automl.search.heuristic.ie.IeFeatureResultsAggregator;
import com.dorsadex.automl.search.heuristic.ie.TargetAnnotationType;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.instance.BaseAutoMLFeatureInstanceCreator;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFocusFeatures;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.nlp.component.filter.AutoMlKeepAllNegativeExamplesFilter;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * S is the search element type, F the focus element type that features are extracted for, and C
 * the scored chunk type that outcomes are built from; the Builder supplies the output folders, the
 * compression flag and the names of the extractors.
 */
public class AutoMlFastIeFeatureInstanceCreator<
        S extends Element,
        F extends Element,
        C extends Chunk>
        extends BaseAutoMLFeatureInstanceCreator<S, F, C> {

    /**
     * Maps each extractor instance to the name its heuristics are aggregated under; an extractor
     * missing from the map makes Map.get return null, and that null is the name passed to the
     * aggregator.
     */
    private Map<FeatureExtractor<?>, String> extractors;
    private Path feHeuristicsResultFolder;
    private boolean compressFeatures;
    private Path feFeatureResultFolder;
    private FastFeaturesIePrinter fastFeaturesPrinter;

    /**
     * Instantiates the creator from the builder. Falls back to the default element filters
     * when none are configured.
     *
     * @param builder the builder
     */
    public AutoMlFastIeFeatureInstanceCreator(final Builder<S, F, C> builder) {
        super(builder);

        this.extractors = builder.extractors;
        this.feHeuristicsResultFolder = builder.feHeuristicsResultFolder;
        this.compressFeatures = builder.compressFeatures;
        // Element filters configured on the base builder win; if they are null or empty, the
        // inherited createFilters() result is used instead.
        this.elementFilters = CollectionUtils.isNotEmpty(this.elementFilters) ? this.elementFilters : this.createFilters();

        this.feFeatureResultFolder = builder.feFeatureResultFolder;
        // The printer captures the feature folder now, so it must be set before build; a null
        // folder fails only when print resolves a file against it.
        this.fastFeaturesPrinter = new FastFeaturesIePrinter(this.feFeatureResultFolder, this.compressFeatures);
    }

    @Override
    public void create(final Document document) {
        try {
            // A new filter per document, built from the focus and scored element classes.
            ElementFilter<S, F> elementFilter = new AutoMlKeepAllNegativeExamplesFilter<>(focusElementClass, scoredElementClass);

            //could be more then 1 search element
            Collection<S> searchElements = document.findAll(searchElementClass);

            // One result spans every search element, so a document yields exactly one heuristics
            // file and one features file.
            FeatureExtractHeuristicsAndDocumentFeaturesResult result = new FeatureExtractHeuristicsAndDocumentFeaturesResult();
            for (S searchElement : searchElements) {

                //filter by class, then by each configured element filter
                Collection<F> filteredFocusElements = elementFilter.filter(document, searchElement);
                // retainAll mutates the collection returned by the first filter, leaving the
                // intersection of all filters; e.g. {a,b,c} retained against {b,c,d} becomes
                // {b,c}.
                elementFilters.forEach(filter -> {
                    filteredFocusElements.retainAll(filter.filter(document, searchElement));
                });

                //create Map<focusElement, outcome>
                Map<F, String> focusElementsToOutcomes = buildFocusOutcomes(document, searchElement);
                // The outcome map covers every focus element under the search element, but
                // extraction runs only on the filtered ones.
                runFeatureExtraction(document, filteredFocusElements, focusElementsToOutcomes, result);
            }

            //print heuristics
            String fileName = FilenameUtils.getBaseName(document.getId());
            IeFeatureResultsAggregator aggregator = result.getHeuristicAggregator();
            // Heuristics go to <base name>.csv in the heuristics folder; an id of
            // "docs/report.txt" gives "report.csv".
            printHeuristics(aggregator, fileName);


            //print features
            Collection<FocusPositionToFeatureItems> featuresForPrint = result.getDocumentFeatureItems();
            // Features go to a file of the same base name in the feature folder.
            fastFeaturesPrinter.print(featuresForPrint, fileName);

        } catch (SdkException sdkException) {
            // An SdkException is rethrown as is so it is not wrapped twice; any other failure,
            // including the UncheckedIOException from printHeuristics, becomes an SdkException
            // below.
            throw sdkException;
        } catch (Exception exception) {
            throw new SdkException(exception);
        }
    }

    /**
     * Extracts features from the suggested document and aggregates extracting results
     * @param document the given document
     * @return the aggregated heuristic results and document feature items
     */
    private FeatureExtractHeuristicsAndDocumentFeaturesResult collectFeatures(Document document) {
        // Runs the same per-search-element steps as create, but hands the accumulated result to
        // the caller and writes no files.
        ElementFilter<S, F> elementFilter = new AutoMlKeepAllNegativeExamplesFilter<>(focusElementClass, scoredElementClass);
        //could be more then 1 search element
        Collection<S> searchElements = document.findAll(searchElementClass);
        FeatureExtractHeuristicsAndDocumentFeaturesResult result = new FeatureExtractHeuristicsAndDocumentFeaturesResult();

        for (S searchElement : searchElements) {

            Collection<F> filteredFocusElements = elementFilter.filter(document, searchElement);
            elementFilters.forEach(filter -> {
                filteredFocusElements.retainAll(filter.filter(document, searchElement));
            });
            //create Map<focusElement, outcome>
            Map<F, String> focusElementsToOutcomes = buildFocusOutcomes(document, searchElement);

            runFeatureExtraction(
                    document,
                    filteredFocusElements,
                    focusElementsToOutcomes,
                    result
            );

        }
        return result;
    }

    /**
     * Prepares for extraction: associates focus fields with outcome classes
     *
     * @param document the given document
     * @param searchElement the given search element
     * @return map where a focus field is a key and outcome class is a value
     */
    private Map<F, String> buildFocusOutcomes(Document document, S searchElement) {
        // Both lists hold only elements covered by the search element, so outcomes never mix spans
        // from different search elements.
        List<C> scoredElements = document.findCovered(scoredElementClass, searchElement);
        List<F> focusElements = document.findCovered(focusElementClass, searchElement);

        return createOutcomes(document, focusElements, scoredElements);
    }

    /**
     * Runs feature extraction using prepared extractors
     *
     * @param document the given document
     * @param focusElements the field of a document - focus fields
     * @param focusElementsToOutcomes association of focus fields with outcome classes
     * @param result the result collecting heuristics and features
     */
    private void runFeatureExtraction(
            Document document,
            Collection<F> focusElements,
            Map<F, String> focusElementsToOutcomes,
            FeatureExtractHeuristicsAndDocumentFeaturesResult result
    ) {
        // The executor calls this once per focus element, with that element's features grouped by
        // extractor.
        featureExtractionExecutor.extractFeatures(document, focusElements, focusElementExtractorFeatures -> {
            Element focusElement = focusElementExtractorFeatures.getFocusElement();

            // A focus element absent from the outcome map gives a null outcome, which
            // toAnnotationType treats as GOLD.
            String outcome = focusElementsToOutcomes.get(focusElement);
            TargetAnnotationType annotationType = toAnnotationType(outcome);


            //heuristics for IE features
            focusElementExtractorFeatures.getExtractorFeatures().forEach(((featureExtractor, extractorFeatures) -> {
                // Only feature names are hashed here; values play no part in the heuristics.
                final List<Long> featureNamesHash = extractorFeatures.stream()
                        .map(Feature::getName)
                        .map(FeatureExtractorHashUtils::generateHash)
                        .collect(Collectors.toList());

                // The extractor instance is translated to its configured name; see the extractors
                // field for what a missing entry does.
                result.addHeuristicResult(extractors.get(featureExtractor), featureNamesHash, annotationType);
            }));

            //all features of the focus element
            List<Feature> allFeatures = focusElementExtractorFeatures.getAllFeatures();

            // The begin and end offsets identify the focus element in the feature file, since
            // every row repeats them.
            Position position = new Position(focusElement.getBegin(), focusElement.getEnd());
            result.addFeaturesResult(position, toFeatureItems(allFeatures));
        });
    }


    /**
     * Turns each feature into a FeatureItem of its name hash and its value, keeping the input
     * order.
     */
    private static List<FeatureItem> toFeatureItems(List<Feature> features) {
        return features.stream()
                .map(feature -> new FeatureItem(FeatureExtractorHashUtils.generateHash(feature.getName()), feature.getValue()))
                .collect(Collectors.toList());
    }


    /**
     * Only the exact label "O" counts as OUTSIDE; null and any other label become GOLD.
     */
    private static TargetAnnotationType toAnnotationType(String outcome) {
        return "O".equals(outcome) ? TargetAnnotationType.OUTSIDE : TargetAnnotationType.GOLD;
    }



    private void printHeuristics(IeFeatureResultsAggregator aggregator, String docName) {

        // The compression flag is the same one used for the feature file.
        FeatureHeuristicsResultsPrinter printer = new IeFeatureHeuristicsResultsPrinter(aggregator, compressFeatures);
        try {
            printer.print(feHeuristicsResultFolder.resolve(docName + ".csv"));
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, and create then wraps it in an
            // SdkException.
            throw new UncheckedIOException("Unable to write features for document", e);
        }
    }


    /**
     * Fields not set keep their defaults: null for the map and the folders, false for compression.
     */
    public static class Builder<
            S extends Element,
            F extends Element,
            C extends Chunk> extends
            BaseAutoMLFeatureInstanceCreator.Builder<S, F, C, AutoMlFastIeFeatureInstanceCreator<S, F, C>, AutoMlFastIeFeatureInstanceCreator.Builder<S, F, C>> {
        private Map<FeatureExtractor<?>, String> extractors;
        private Path feHeuristicsResultFolder;
        private boolean compressFeatures;
        private Path feFeatureResultFolder;

        public Builder(Class<S> searchElementClass, Class<F> focusElementClass, Class<C> scoredElementsClass) {
            super(searchElementClass, focusElementClass, scoredElementsClass);
        }

        public Builder<S, F, C> extractors(Map<FeatureExtractor<?>, String> extractors) {
            this.extractors = extractors;
            return this;
        }

        public Builder<S, F, C> feHeuristicsResultFolder(Path feHeuristicsResultFolder) {
            this.feHeuristicsResultFolder = feHeuristicsResultFolder;
            return this;
        }

        public Builder<S, F, C> feFeatureResultFolder(Path feFeatureResultFolder) {
            this.feFeatureResultFolder = feFeatureResultFolder;
            return this;
        }

        public Builder<S, F, C> compressFeatures(boolean compressFeatures) {
            this.compressFeatures = compressFeatures;
            return this;
        }


        @Override
        public AutoMlFastIeFeatureInstanceCreator<S, F, C> build() {
            return new AutoMlFastIeFeatureInstanceCreator<>(this);
        }

    }


    /**
     * Collects one document's results; the list keeps insertion order, so feature rows are written
     * in the order the executor reports focus elements.
     */
    private static class FeatureExtractHeuristicsAndDocumentFeaturesResult {
        private IeFeatureResultsAggregator heuristicAggregator;
        private Collection<FocusPositionToFeatureItems> documentFeatureItems;

        private FeatureExtractHeuristicsAndDocumentFeaturesResult() {
            this.heuristicAggregator = new IeFeatureResultsAggregator();
            this.documentFeatureItems = new ArrayList<>();
        }


        public void addHeuristicResult(String extractorName, List<Long> featureNameHashes, TargetAnnotationType annotationType) {
            heuristicAggregator.add(extractorName, featureNameHashes, annotationType);
        }

        public void addFeaturesResult(Position focusPosition, List<FeatureItem> features) {
            documentFeatureItems.add(new FocusPositionToFeatureItems(focusPosition, features));

        }


        public IeFeatureResultsAggregator getHeuristicAggregator() {
            return heuristicAggregator;
        }

        public Collection<FocusPositionToFeatureItems> getDocumentFeatureItems() {
            return documentFeatureItems;
        }
    }

    /**
     * Pairs a focus element's offsets with its feature items; equality and hashing use both
     * fields.
     */
    public static class FocusPositionToFeatureItems {
        private final Position focusPosition;
        private final List<FeatureItem> featureItems;

        public FocusPositionToFeatureItems(Position focusPosition, List<FeatureItem> featureItems) {
            this.focusPosition = focusPosition;
            this.featureItems = featureItems;
        }

        public Position getFocusPosition() {
            return focusPosition;
        }

        public List<FeatureItem> getFeatureItems() {
            return featureItems;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FocusPositionToFeatureItems)) return false;
            FocusPositionToFeatureItems that = (FocusPositionToFeatureItems) o;
            return Objects.equals(focusPosition, that.focusPosition) &&
                    Objects.equals(featureItems, that.featureItems);
        }

        @Override
        public int hashCode() {
            return Objects.hash(focusPosition, featureItems);
        }
    }



}
