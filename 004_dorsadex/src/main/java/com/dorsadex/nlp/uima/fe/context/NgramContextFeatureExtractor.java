package com.dorsadex.nlp.uima.fe.context;

import com.dorsadex.nlp.uima.fe.context.operation.Operation;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * This {@link FeatureExtractor} executes features contexts and Ngram every time a a single feature
 * names it the specified feature name. We are returning a String combination of a specified {@link Feature}
 * names
 *
 *
 * @param <F> The main Focus data type
 * @param <S> the Context "Trigger" to find
 */
public class NgramContextFeatureExtractor<F extends Element, S extends Element>
        extends ContextFeatureExtractor<F, S> {

    /**
     * Separates each feature name from its value inside the ngram feature name.
     */
    public static final String FEATURE_VALUE_DELIMITER = "=";

    protected NgramContextFeatureExtractor() {
        // Nothing to do
    }

    protected NgramContextFeatureExtractor(Builder<F, S> builder) {
        this.contextClass = builder.contextClass;
        this.extractor = builder.extractor;
        this.contexts = builder.contexts;
    }

    @Override
    public Collection<Feature> extract(Document document, F focusElement) {
        // All contexts add to one name and one value string, so the result is at most a single
        // feature.
        StringBuilder featureNameNgram = new StringBuilder("NG");
        StringBuilder featureValuesNgram = new StringBuilder();
        // This loop builds a single ngram feature over all contexts
        for (Context<F, S> context : this.contexts) {
            // Generate the feature prefix
            for (Operation op : context.getOperations()) {
                featureNameNgram.append("_").append(op.getOperationPrefix());
            }
            // Length 2 means only "NG" so far. Contexts are skipped only until some operation
            // prefix has been appended; after that every context runs, even one without
            // operations.
            if (StringUtils.length(featureNameNgram) <= 2) {
                continue;
            }
            // Execute context
            Map<S, Collection<String>> contextResults = context.execute(document, focusElement).asMap();
            // Sorting the context result map by the Element context begin offset
            Map<S, Collection<String>> sorted = new TreeMap<>(
                    Comparator.comparingInt(Element::getBegin));
            sorted.putAll(contextResults);
            for (Map.Entry<S, Collection<String>> contextEntry : sorted.entrySet()) {
                Collection<Feature> features = this.extractor.extract(document, contextEntry.getKey());
                int contextCount = contextEntry.getValue().size();
                for (Feature feature : features) {
                    // Adding the number of occurrences of this feature name must be the same as the value count of it.
                    // in the case contextCount == 2 for example, feature = (UnigramB --> "B")
                    // we append the fullName of this feature 2 times in the feature value of the
                    // B feature context.
                    for (int i = 0; i < contextCount; i++) {
                        // Each occurrence appends "_name=value". Feature "UnigramB" with value v,
                        // found twice, adds "_UnigramB=v_UnigramB=v".
                        featureValuesNgram.append("_")
                                .append(feature.getName())
                                .append(FEATURE_VALUE_DELIMITER)
                                .append(feature.getValue());
                    }
                }
            }
        }
        if (StringUtils.isNotEmpty(featureValuesNgram)) {
            // The whole ngram lives in the name, "NG" plus operation prefixes plus the values
            // part. The value is always 1.0.
            return Collections.singletonList(new Feature(featureNameNgram.append(featureValuesNgram).toString(),
                    1.0));
        }
        // No context element yielded any feature, so nothing is returned.
        return Collections.emptyList();
    }

    /**
     * A standalone builder, not a subclass of the parent's, so it cannot be used where a
     * ContextFeatureExtractor.Builder is expected.
     */
    public static final class Builder<F1 extends Element, S1 extends Element> {

        private Class<S1> contextClass;
        private FeatureExtractor<S1> extractor;
        private List<Context<F1, S1>> contexts = new ArrayList<>();

        public Builder<F1, S1> contextClass(Class<S1> contextClass) {
            this.contextClass = contextClass;
            return this;
        }

        public Builder<F1, S1> featureExtractor(FeatureExtractor<S1> extractor) {
            this.extractor = extractor;
            return this;
        }

        public Builder<F1, S1> addContext(Context<F1, S1> context) {
            this.contexts.add(context);
            return this;
        }

        public NgramContextFeatureExtractor<F1, S1> build() {
            return new NgramContextFeatureExtractor<>(this);
        }
    }
}
