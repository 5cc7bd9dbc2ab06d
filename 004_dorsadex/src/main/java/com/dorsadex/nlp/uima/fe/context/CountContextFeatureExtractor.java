package com.dorsadex.nlp.uima.fe.context;

import com.google.common.collect.ListMultimap;
import com.dorsadex.nlp.uima.fe.context.operation.Operation;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This {@link com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor} executes features contexts and counts, for
 * each context prefix, how many times every feature name occurs. Features having the same name are counted
 * as many times as they occur, and each count is returned as a {@link Feature} whose value is that count.
 *
 * @param <F> The main Focus data type
 * @param <S> the Context "Trigger" to find
 */
public class CountContextFeatureExtractor<F extends Element, S extends Element>
        extends ContextFeatureExtractor<F, S> {

    protected CountContextFeatureExtractor() {
        // Nothing to do
    }

    /**
     * As in the parent, the builder's contexts list is shared rather than copied.
     */
    protected CountContextFeatureExtractor(Builder<F, S> builder) {
        this.contextClass = builder.contextClass;
        this.extractor = builder.extractor;
        this.contexts = builder.contexts;
    }

    @Override
    public Collection<Feature> extract(Document document, F focusElement) {
        Map<String, FeatureNameCount> contextFeatures = populateFeatures(document, focusElement);
        return countFeatures(contextFeatures);
    }

    /**
     * Execute each context and for each of them build its features prefix.
     *
     * @param document     The target document
     * @param focusElement The focus element
     * @return a {@link Map<String, FeatureNameCount>}
     */
    protected Map<String, FeatureNameCount> populateFeatures(Document document, F focusElement) {
        Map<String, FeatureNameCount> contextFeatures = new HashMap<>();
        for (Context<F, S> context : this.contexts) {
            // Generate the feature prefix
            StringBuilder builder = new StringBuilder();
            // The prefix is every operation prefix with a leading underscore: operations "L1" and
            // "W" give "_L1_W".
            for (Operation op : context.getOperations()) {
                builder.append("_").append(op.getOperationPrefix());
            }
            // A context without operations has no prefix and is skipped entirely, so it adds no
            // counts.
            if (StringUtils.isEmpty(builder)) {
                continue;
            }
            // Execute context
            ListMultimap<S, String> contextResults = context.execute(document, focusElement);
            FeatureNameCount featureNameCount = new FeatureNameCount();
            // Contexts with the same prefix share one key, and the later one replaces the earlier
            // one's counts. The entry is added even when the context finds nothing, and then
            // yields no features.
            contextFeatures.put(builder.toString(), featureNameCount);
            for (Map.Entry<S, Collection<String>> contextEntry : contextResults.asMap().entrySet()) {
                Collection<Feature> features = this.extractor.extract(document, contextEntry.getKey());
                // This is the number of prefixes under which the element was found, i.e. how often
                // it occurred. Each of its features gains that much, whatever the feature's value.
                // An element found twice with features A and B adds 2 to A and 2 to B.
                int contextCount = contextEntry.getValue().size();
                features.forEach(feature -> {
                    featureNameCount.addCount(feature.getName(), contextCount);
                });
            }
        }
        return contextFeatures;
    }

    /**
     * Count the extracted features.
     *
     * @param contextFeatures the feature to count
     * @return a {@link List<Feature>}
     */
    private List<Feature> countFeatures(Map<String, FeatureNameCount> contextFeatures) {
        List<Feature> nameCounters = new ArrayList<>();
        for (Map.Entry<String, FeatureNameCount> contextFeature : contextFeatures.entrySet()) {
            String contextFeaturePrefix = contextFeature.getKey();
            Map<String, Integer> featureCount = contextFeature.getValue().getFeatureCount();
            featureCount.forEach((fName, fCount) -> {
                String fullName = countFeatureName(contextFeaturePrefix, fName);
                // The value is the occurrence count. Output order follows HashMap iteration and is
                // not fixed.
                nameCounters.add(new Feature(fullName, fCount));
            });
        }
        return nameCounters;
    }

    /**
     * Merge the prefix with the current base feature name.
     *
     * @param prefix Context feature prefix
     * @param name   Base feature name
     * @return The prefixed feature name as a single string.
     */
    private static String countFeatureName(String prefix, String name) {
        // Prefix "_L1_W" and name "Tok" give "CNT_L1_W_Tok".
        return new StringBuilder("CNT")
                .append(prefix)
                .append("_")
                .append(name)
                .toString();
    }

    /**
     * Holder for Feature name counts.
     */
    private static class FeatureNameCount {

        private Map<String, Integer> featureCount;

        private FeatureNameCount() {
            this.featureCount = new HashMap<>();
        }

        /**
         * Update the current count of a given name.
         *
         * @param name  the feature name
         * @param count the count to add
         */
        private void addCount(String name, int count) {
            int currentCount = 0;
            if (this.featureCount.containsKey(name)) {
                currentCount = this.featureCount.get(name);
            }
            this.featureCount.put(name, currentCount + count);
        }

        /**
         * This getter returns the backing map. This map is <b>NEVER</b>
         * detached from the main aggregate.
         *
         * @return this aggregator feature counter
         */
        private Map<String, Integer> getFeatureCount() {
            // Callers that change this map change the stored counts.
            return featureCount;
        }
    }


    /**
     * Reuses the parent builder's setters. Only build() differs, and it returns the counting
     * extractor.
     */
    public static class Builder<F1 extends Element, S1 extends Element>
            extends ContextFeatureExtractor.Builder<F1, S1> {

        @Override
        public CountContextFeatureExtractor<F1, S1> build() {
            return new CountContextFeatureExtractor<>(this);
        }
    }
}
