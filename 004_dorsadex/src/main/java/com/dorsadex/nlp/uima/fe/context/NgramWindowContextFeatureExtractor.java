/*
 * Builds sliding-window n-gram features around a focus element. For each configured context, the
 * elements it reaches are ordered by begin offset and the per-element extractor runs on each of
 * them. Every run of windowSize consecutive elements then becomes one feature, named by the
 * context prefix, the window start and the member features. countExpectedElements reads an
 * expected element count from a PR_ or FL_ operation prefix, and when fewer elements are found an
 * OOB suffix marks the shortfall. The Builder supplies the extractor, the contexts and the window
 * size.
 */
package com.dorsadex.nlp.uima.fe.context;

import com.dorsadex.nlp.uima.fe.context.operation.Operation;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NgramWindowContextFeatureExtractor <F extends Element, S extends Element> extends ContextFeatureExtractor<F, S> {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private static final String GROUP_NAME_COUNT_SKIP_ELEMENTS = "countSkipElements";
    private static final String GROUP_NAME_COUNT_ALL_ELEMENTS = "countAllElements";
    /**
     * Matches an operation prefix such as PR_1_3, where the first number is the skip count and the
     * second the total, so PR_1_3 expects 3 - 1 = 2 elements.
     */
    private static final String OPERATION_PATTERN_TO_GET_COUNT_ELEMENTS = "(PR|FL)_(?<" + GROUP_NAME_COUNT_SKIP_ELEMENTS + ">\\d+)_(?<" + GROUP_NAME_COUNT_ALL_ELEMENTS + ">\\d+)";
    private static final Pattern PREFIX_PATTERN = Pattern.compile(OPERATION_PATTERN_TO_GET_COUNT_ELEMENTS);
    /**
     * Marker text used once for each expected element that the context did not return.
     */
    private static final String MISSING_ELEMENT_TEXT = "OOB";

    private static final String WINDOW_SIZE_PREFIX = "W";
    /**
     * Number of consecutive elements per window. It stays 0 unless the Builder sets it, and at 0
     * every window is empty, so extract returns no features.
     */
    private int windowSize;

    protected NgramWindowContextFeatureExtractor() {

    }

    /**
     * Takes the builder's contexts list itself, so contexts added to the builder after build also
     * reach this extractor.
     */
    protected NgramWindowContextFeatureExtractor(Builder<F, S> builder) {
        this.contextClass = builder.contextClass;
        this.extractor = builder.extractor;
        this.contexts = builder.contexts;
        this.windowSize = builder.windowSize;
    }

    @Override
    public Collection<Feature> extract(Document document, F focusElement) {
        Collection<Feature> features = new ArrayList<>();

        // The name starts as NGW_W<windowSize>, for example NGW_W2, and each context builds its
        // own prefix from a copy of it.
        StringBuilder nameBuilder = new StringBuilder("NGW");
        nameBuilder.append("_").append(WINDOW_SIZE_PREFIX).append(windowSize);
        for (Context<F, S> context : contexts) {
            List<Operation> operations = context.getOperations();
            StringBuilder prefixBuilder = new StringBuilder();

            operations.forEach(operation -> prefixBuilder.append("_").append(operation.getOperationPrefix()));
            String prefix = nameBuilder.toString() + prefixBuilder;

            // Example: the prefix NGW_W2_PR_1_3 gives 2 expected elements. A prefix with no PR_ or
            // FL_ part gives 0, so the short-list branch below is never taken.
            int expectedElementCount = countExpectedElements(prefix);

            // Sorting by begin offset puts windows in text order. Elements that share a begin
            // offset compare equal and collapse into one entry, which keeps the first key.
            Map<Element, Collection<String>> prefixedElementsByPositionMap = new TreeMap<>(Comparator.comparingInt(Element::getBegin));
            prefixedElementsByPositionMap.putAll(context.execute(document, focusElement).asMap());

            // A context that reaches nothing adds no features, even when elements were expected.
            if (!prefixedElementsByPositionMap.isEmpty()) {
                Map<Element, Collection<Feature>> elementFeaturesMap = extractFeaturesPerElement(document, prefixedElementsByPositionMap);
                if (prefixedElementsByPositionMap.size() >= expectedElementCount) {
                    Collection<Feature> windowFeatures = createWindowFeatures(prefix, null, prefixedElementsByPositionMap, elementFeaturesMap);
                    features.addAll(windowFeatures);
                } else {
                    // fewer elements found than expected: mark the missing ones as out of bounds
                    String missingElementSuffix = buildMissingElementFeatures(expectedElementCount - prefixedElementsByPositionMap.size());
                    // Example: 3 expected and 1 found builds _OOB0=1.0_OOB1=1.0, which
                    // createWindowFeatures appends after the window index in every name of this
                    // context.
                    Collection<Feature> windowFeatures = createWindowFeatures(prefix, missingElementSuffix, prefixedElementsByPositionMap, elementFeaturesMap);
                    features.addAll(windowFeatures);
                }
            }
        }
        return features;
    }

    private Collection<Feature> createWindowFeatures(String prefix, String missingElementSuffix, Map<Element, Collection<String>> prefixedElementsByPositionMap, Map<Element, Collection<Feature>> elementFeaturesMap) {
        Collection<Feature> windowFeatures = new ArrayList<>();
        List<Element> elements = new ArrayList<>(prefixedElementsByPositionMap.keySet());
        int startIndex = 0;
        int size = elements.size();
        // The last window starts at size - windowSize, so 4 elements with a window of 2 give
        // starts 0, 1 and 2. A list shorter than the window still gets one window at start 0 that
        // holds all its elements.
        int endIndex = Math.max(size - windowSize, 0);
        for (int i = startIndex; i <= endIndex; i++) {
            StringBuilder nameBuilder = new StringBuilder(prefix).append("_").append(i);
            if (missingElementSuffix != null) {
                nameBuilder.append(missingElementSuffix);
            }
            List<Feature> featureValue = new ArrayList<>(windowSize);
            // Positions past the end are skipped, so the tail of a short window adds nothing.
            for (int j = 0; j < windowSize; j++) {
                int index = i + j;
                if (index < size) {
                    Element element = elements.get(index);
                    // The lookup finds the entry because elementFeaturesMap uses the same
                    // begin-offset comparator as the map these keys came from.
                    Collection<Feature> features = elementFeaturesMap.get(element);
                    featureValue.addAll(features);
                }
            }
            // A window whose elements produced no features emits nothing, so its start index is
            // absent from the output.
            if (!featureValue.isEmpty()) {
                for (Feature feature : featureValue) {
                    // The feature values live only in the name, for example
                    // prefix_0_<name>=<value>_<name>=<value>, and the feature itself always weighs
                    // 1.0.
                    nameBuilder.append("_").append(feature.getName()).append("=").append(feature.getValue());
                }
                windowFeatures.add(new Feature(nameBuilder.toString(), 1.0));
            }
        }
        return windowFeatures;
    }

    private static StringBuilder joinOperationPrefixes(List<Operation> operations) {
        StringBuilder prefixBuilder = new StringBuilder();
        operations.forEach(operation -> prefixBuilder.append("_").append(operation.getOperationPrefix()));
        return prefixBuilder;
    }

    private Map<Element, Collection<Feature>> extractFeaturesPerElement(Document document, Map<Element, Collection<String>> prefixedElementsByPositionMap) {
        Map<Element, Collection<Feature>> elementFeaturesMap = new TreeMap<>(Comparator.comparingInt(Element::getBegin));
        for (Element element : prefixedElementsByPositionMap.keySet()) {
            // Unchecked cast: each key came from a context result and is handed to the per-element
            // extractor as a context element.
            Collection<Feature> features = extractor.extract(document, (S) element);
            elementFeaturesMap.put(element, features);
        }
        return elementFeaturesMap;
    }

    /**
     * Numbers the markers from 0, so 2 gives _OOB0=1.0_OOB1=1.0.
     */
    private static String buildMissingElementFeatures(int missingElementCount) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < missingElementCount; i++) {
            builder.append("_").append(MISSING_ELEMENT_TEXT).append(i).append("=1.0");
        }
        return builder.toString();
    }

    /**
     * Uses the first PR_ or FL_ match anywhere in the prefix and returns total minus skip. Digits
     * too large for an int are logged and return 0, as does no match, and 0 treats any nonempty
     * result as complete.
     */
    private static int countExpectedElements(String prefix) {
        Matcher matcher = PREFIX_PATTERN.matcher(prefix);
        if (matcher.find()) {
            try {
                int totalCount = Integer.parseInt(matcher.group(GROUP_NAME_COUNT_ALL_ELEMENTS));
                int countSkipElements = Integer.parseInt(matcher.group(GROUP_NAME_COUNT_SKIP_ELEMENTS));
                return totalCount - countSkipElements;
            } catch (NumberFormatException e) {
                logger.debug("Could not parse {} from {} ", GROUP_NAME_COUNT_ALL_ELEMENTS, prefix);
            }
        }
        return 0;
    }

    /**
     * The contexts list starts empty and addContext appends in call order, which is the order
     * extract walks them.
     */
    public final static class Builder<F1 extends Element, S1 extends Element> {

        private Class<S1> contextClass;
        private FeatureExtractor<S1> extractor;
        private List<Context<F1, S1>> contexts = new ArrayList<>(1);
        private int windowSize;

        public final Builder<F1, S1> contextClass(Class<S1> contextClass) {
            this.contextClass = contextClass;
            return this;
        }

        public final Builder<F1, S1> featureExtractor(FeatureExtractor<S1> extractor) {
            this.extractor = extractor;
            return this;
        }

        public final Builder<F1, S1> addContext(Context<F1, S1> context) {
            contexts.add(context);
            return this;
        }

        public final Builder<F1, S1> windowSize(int windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public final NgramWindowContextFeatureExtractor<F1, S1> build() {
            return new NgramWindowContextFeatureExtractor<>(this);
        }
    }
}
