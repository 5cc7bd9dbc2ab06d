/*
 * Turns each document into training instances, one per focus element found inside every search
 * element. Each search element goes through three steps. Filters choose which focus elements count
 * for training. Gold values come from the scored chunks covering them. Features are extracted,
 * adapted, mapped and hash-filtered. The built instances pass through an unbounded queue to one
 * daemon writer thread. An end marker with a null outcome stops that thread. The caller then waits
 * for it, so each search element's instances are fully written before the next one starts. The
 * shared usedGolds set carries gold values from earlier search elements and documents into
 * IgnoreSameDocumentFilter.
 */
package com.dorsadex.nlp.uima.annotator.instance;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.nlp.automl.chunking.AutoMLChunk;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.api.writer.AutoMLDocumentAwareWriter;
import com.dorsadex.nlp.uima.api.writer.InstanceWithText;
import com.dorsadex.nlp.uima.feature.adapter.ContinuousFeatureAdapter;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFocusFeatures;
import com.dorsadex.nlp.uima.mapper.AutoMlFeatureMapper;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.nlp.component.filter.IgnoreSameDocumentFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Default AutoML instance creator implementation.
 */
public class AutoMLDefaultFeatureInstanceCreator<S extends Element, F extends Element, C extends Chunk>
        extends BaseAutoMLFeatureInstanceCreator<S, F, C> {

    private DataWriter<String> dataWriter;
    private Set<Long> filteredFeatures;
    /**
     * Concurrent set shared with every IgnoreSameDocumentFilter built here. It grows across calls
     * and is never cleared in this class.
     */
    private Set<String> usedGolds = ConcurrentHashMap.newKeySet();
    private AutoMlFeatureMapper autoMlFeatureMapper;
    private Map<FeatureExtractor<?>, String> featureExtractorHashMapping;
    private ContinuousFeatureAdapter featureAdapter;

    /**
     * One daemon thread, so all writes reach dataWriter in queue order, and the thread does not
     * keep the JVM alive.
     */
    private ExecutorService writeExecutorService = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
            .setNameFormat("Instance-write-thread-%d")
            .setDaemon(true)
            .build());

    public AutoMLDefaultFeatureInstanceCreator(Builder<S, F, C> builder) {
        super(builder);
        this.dataWriter = builder.dataWriter;
        this.filteredFeatures = builder.filteredFeatures;
        this.autoMlFeatureMapper = builder.autoMlFeatureMapper;
        this.featureExtractorHashMapping = builder.featureExtractorHashMapping;
        this.featureAdapter = builder.featureAdapter;
    }

    @Override
    public void create(Document document) {
        // Document-aware writers are bracketed by startDocument and endDocument around all writes
        // for the document.
        if (dataWriter instanceof AutoMLDocumentAwareWriter) {
            ((AutoMLDocumentAwareWriter) dataWriter).startDocument(document);
        }

        boolean inDocument = false;
        // Copies the configured filters, or the created ones when none are set, so that adding
        // IgnoreSameDocumentFilter does not change elementFilters.
        List<ElementFilter<S, F>> filters = new ArrayList<>(CollectionUtils.isNotEmpty(elementFilters) ? elementFilters : createFilters());
        if (ignoreSameDocument) {
            filters.add(new IgnoreSameDocumentFilter(focusElementClass, scoredElementClass, usedGolds));
        }

        for(Element searchElement : document.findAll(searchElementClass)) {
            List<F> focusElements = document.findCovered(focusElementClass, searchElement);
            // Keeps only the focus elements returned by every filter. The others are still written
            // later, but marked skip-on-train.
            Set<F> elements = new HashSet<>(focusElements);
            for (ElementFilter filter : filters) {
                elements.retainAll(filter.filter(document, searchElement));
            }

            List<C> scoredElements = document.findCovered(scoredElementClass, searchElement);
            // Maps each focus element covered by a scored chunk to its gold value, using the data
            // value for AutoMLChunk and the text otherwise. The distinct step is needed because
            // overlapping scored chunks can cover the same element, and toMap throws on duplicate
            // keys.
            Map<F, String> outcomeValues = scoredElements.stream()
                    .map(s -> document.findCovered(focusElementClass, s))
                    .flatMap(Collection::stream)
                    .distinct()
                    .collect(Collectors.toMap(Function.identity(), f -> {
                        if (f instanceof AutoMLChunk) {
                            return ((AutoMLChunk) f).getDataValue();
                        } else {
                            return f.getText();
                        }
                    }));

            Map<F, String> outcomes = createOutcomes(document, focusElements, scoredElements);
            extractAndWrite(focusElements, elements, outcomeValues, outcomes, document);

            // Becomes true once any search element contains at least one focus element.
            inDocument |= !focusElements.isEmpty();
            // The gold values are added only after writing, so the filter for this search element
            // sees only values from earlier ones.
            usedGolds.addAll(outcomeValues.values());
        }

        // A document with no focus elements still produces one row: outcome "O", no features and
        // empty text.
        if (!inDocument) {
            InstanceWithText<String> instance = new InstanceWithText<>("O", new ArrayList<>(), "");
            dataWriter.write(instance);
        }

        if (dataWriter instanceof AutoMLDocumentAwareWriter) {
            ((AutoMLDocumentAwareWriter) dataWriter).endDocument(document);
        }
    }

    /**
     * Interrupts the writer thread. A pending wait in extractAndWrite then fails with an
     * SdkException.
     */
    public void destroy() {
        writeExecutorService.shutdownNow();
    }

    /**
     * Runs the same per-search-element loop as create, but without the writer bracketing or the
     * placeholder row, and returns whether any focus element was found.
     */
    private boolean writeInstances(Document document) {
        boolean inDocument = false;
        List<ElementFilter<S, F>> filters = new ArrayList<>(CollectionUtils.isNotEmpty(elementFilters) ? elementFilters : createFilters());
        if (ignoreSameDocument) {
            filters.add(new IgnoreSameDocumentFilter(focusElementClass, scoredElementClass, usedGolds));
        }

        for(Element searchElement : document.findAll(searchElementClass)) {
            List<F> focusElements = document.findCovered(focusElementClass, searchElement);
            Set<F> elements = new HashSet<>(focusElements);
            for (ElementFilter filter : filters) {
                elements.retainAll(filter.filter(document, searchElement));
            }

            List<C> scoredElements = document.findCovered(scoredElementClass, searchElement);
            Map<F, String> outcomeValues = collectValues(document, scoredElements);

            Map<F, String> outcomes = createOutcomes(document, focusElements, scoredElements);
            extractAndWrite(focusElements, elements, outcomeValues, outcomes, document);

            inDocument |= !focusElements.isEmpty();
            usedGolds.addAll(outcomeValues.values());
        }
        return inDocument;
    }

    private void extractAndWrite(Collection<F> focusElements, Set<F> elements, Map<F, String> outcomeValues,
                                 Map<F, String> outcomes, Document document) {
        // Unbounded queue, so puts from the consumer do not block on a slow writer.
        BlockingQueue<InstanceWithText<String>> instanceQueue = new LinkedBlockingQueue<>();
        Consumer<AutoMLFocusFeatures> consumer = queueingConsumer(elements, outcomeValues, outcomes, instanceQueue);

        featureExtractionExecutor.extractFeatures(document, focusElements, consumer);
        // The writer is started only after extractFeatures returns.
        Future<?> writerFuture = writeExecutorService.submit(writerTask(instanceQueue));
        try {
            // The end marker has a null outcome and stops the writer loop. Any real instance with
            // a null outcome would also stop it, leaving later instances unwritten.
            instanceQueue.put(new InstanceWithText<>(null, Collections.emptyList(), null));
            // Blocks until the queue is drained. A writer failure arrives here as an
            // ExecutionException and is rethrown wrapped in SdkException.
            writerFuture.get();
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    private Consumer<AutoMLFocusFeatures> queueingConsumer(Set<F> elements, Map<F, String> outcomeValues, Map<F, String> outcomes,
                                                           BlockingQueue<InstanceWithText<String>> instanceQueue) {
        return features -> {
            // Adapting comes first, so the mapper receives the converted features.
            adaptFeatures(features);
            mapFeatures(features);

            F focusElement = (F) features.getFocusElement();
            String outcomeValue = outcomeValues.get(focusElement);
            String outcome = outcomes.get(focusElement);
            // The element is kept but flagged when any filter removed it.
            boolean excluded = !elements.contains(focusElement);

            InstanceWithText<String> instance = buildInstance(features, outcomeValue, outcome, excluded);
            try {
                instanceQueue.put(instance);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new SdkException(e);
            }
        };
    }

    private void adaptFeatures(AutoMLFocusFeatures features) {
        if (featureAdapter != null) {
            // Replaces each extractor's feature list with its converted copy. It writes back only
            // to keys already present in the map.
            for (Map.Entry<FeatureExtractor<?>, Collection<Feature>> entry : features.getExtractorFeatures().entrySet()) {
                List<Feature> adaptedFeatures = entry.getValue().stream()
                        .map(f -> featureAdapter.convert(f))
                        .collect(Collectors.toList());
                features.getExtractorFeatures().put(entry.getKey(), adaptedFeatures);
            }
        }
    }

    private void mapFeatures(AutoMLFocusFeatures features) {
        // Both the mapper and the extractor-to-hash mapping must be set. Otherwise this step does
        // nothing.
        if (autoMlFeatureMapper != null && featureExtractorHashMapping != null) {
            features.getExtractorFeatures()
                    .forEach((extractor, values) ->
                            autoMlFeatureMapper.put(featureExtractorHashMapping.get(extractor), values));
        }
    }

    private InstanceWithText<String> buildInstance(AutoMLFocusFeatures features, String outcomeValue,
                                                   String outcome, boolean excluded) {
        Element focusElement = features.getFocusElement();
        String focusElementText = focusElement.getText();
        int focusBegin = focusElement.getBegin();
        int focusEnd = focusElement.getEnd();

        // Carries the outcome, the hash-filtered features, the element text, the gold value and
        // the element's character span.
        InstanceWithText<String> instance = new InstanceWithText<>(outcome, filterFeatures(features),
                focusElementText, outcomeValue, focusBegin, focusEnd);
        if (excluded) {
            instance.setSkipOnTrain(true);
        }

        return instance;
    }

    private Runnable writerTask(BlockingQueue<InstanceWithText<String>> instanceQueue) {
        return () -> {
            try {
                InstanceWithText<String> instance;
                // take waits for the next instance. The loop ends at the first one whose outcome
                // is null.
                while ((instance = instanceQueue.take()).getOutcome() != null) {
                    dataWriter.write(instance);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SdkException(e);
            }
        };
    }

    private List<Feature> filterFeatures(AutoMLFocusFeatures features) {
        // A null set means every feature is kept. Otherwise only features whose name hash is in
        // the set remain, so an empty set drops them all.
        if (filteredFeatures != null) {
            return features.getAllFeatures().stream()
                    .filter(f -> filteredFeatures.contains(FeatureExtractorHashUtils.generateHash(f.getName())))
                    .collect(Collectors.toList());
        }
        return features.getAllFeatures();
    }

    /**
     * Builds the same gold map as the inline code in create, with distinct again guarding toMap
     * against duplicate keys.
     */
    private Map<F, String> collectValues(Document document, List<C> scoredElements) {
        return scoredElements.stream()
                .map(s -> document.findCovered(focusElementClass, s))
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toMap(Function.identity(), f -> {
                    if (f instanceof AutoMLChunk) {
                        return ((AutoMLChunk) f).getDataValue();
                    } else {
                        return f.getText();
                    }
                }));
    }

    /**
     * Collects the writer, feature hash filter, mapper, extractor-hash mapping and adapter on top
     * of the base builder's element classes.
     */
    public static class Builder<S extends Element, F extends Element, C extends Chunk> extends
            BaseAutoMLFeatureInstanceCreator.Builder<S, F, C, AutoMLDefaultFeatureInstanceCreator<S, F, C>, Builder<S, F, C>> {

        private DataWriter<String> dataWriter;
        private Set<Long> filteredFeatures;
        private AutoMlFeatureMapper autoMlFeatureMapper;
        private Map<FeatureExtractor<?>, String> featureExtractorHashMapping;
        private ContinuousFeatureAdapter featureAdapter;

        public Builder(Class<S> searchElementClass, Class<F> focusElementClass, Class<C> scoredElementClass) {
            super(searchElementClass, focusElementClass, scoredElementClass);
        }

        public Builder<S, F, C> dataWriter(DataWriter<String> dataWriter) {
            this.dataWriter = dataWriter;
            return this;
        }

        public Builder<S, F, C> filteredFeatures(Set<Long> filteredFeatures) {
            this.filteredFeatures = filteredFeatures;
            return this;
        }

        public Builder<S, F, C> autoMlFeatureMapper(AutoMlFeatureMapper autoMlFeatureMapper) {
            this.autoMlFeatureMapper = autoMlFeatureMapper;
            return this;
        }

        public Builder<S, F, C> featureExtractorHashMapping(Map<FeatureExtractor<?>, String> featureExtractorHashMapping) {
            this.featureExtractorHashMapping = featureExtractorHashMapping;
            return this;
        }

        public Builder<S, F, C> featureAdapter(ContinuousFeatureAdapter featureAdapter) {
            this.featureAdapter = featureAdapter;
            return this;
        }

        /**
         * Any setting left unset stays null. The instance creator treats a null mapper, mapping,
         * adapter or filter set as skipping that step.
         */
        @Override
        public AutoMLDefaultFeatureInstanceCreator<S, F, C> build() {
            return new AutoMLDefaultFeatureInstanceCreator<>(this);
        }
    }
}
