/*
 * Wraps an inner extractor for context elements of type S and turns its features into features of
 * a focus element of type F. For each configured Context, execute maps the context elements
 * reached from the focus element to one or more prefixes. The inner extractor runs once per
 * distinct context element, and each of its features is renamed prefix_name once per prefix.
 * Lifecycle calls are forwarded to the inner extractor through LifecycleEventExecutor using
 * contextClass, while each context's operations are only initialised. Instances come from Builder,
 * and the count and ngram subclasses reuse the same three fields.
 */
package com.dorsadex.nlp.uima.fe.context;

import com.google.common.collect.ListMultimap;
import com.dorsadex.nlp.uima.fe.context.operation.Operation;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Generate a set of features&gt;
 * <ol>
 *     <li>First generate the natural occurring context element</li>
 *     <li>Then performing operations found inside the context list</li>
 * </ol>
 *
 *
 * @param <F> the focus var
 * @param <S> the context class var
 */
public class ContextFeatureExtractor<F extends Element, S extends Element> implements FeatureExtractor<F> {

    /**
     * These fields are protected so subclasses can fill them from their own builders, and all
     * three must be set before init or extract runs.
     */
    protected Class<S> contextClass;
    protected FeatureExtractor<S> extractor;
    protected List<Context<F, S>> contexts;

    protected ContextFeatureExtractor() {
        // Nothing to do...
    }

    private ContextFeatureExtractor(Builder<F, S> builder) {
        this();
        contextClass = builder.contextClass;
        extractor = builder.extractor;
        // The builder's list is assigned, not copied, so contexts added to the same builder after
        // build also reach this extractor.
        contexts = builder.contexts;
    }

    @OnInit
    public void init(CacheBuilder cacheBuilder, Class<F> forClass) {
        LifecycleEventExecutor lifecycleEventExecutor = LifecycleEventExecutor.getInstance();
        lifecycleEventExecutor.executeInit(extractor, new HashMap<>(), cacheBuilder, contextClass);
        // Requires the framework to pass a DefaultCacheBuilder; any other implementation fails
        // here with a ClassCastException.
        DefaultCacheBuilder defaultCacheBuilder = (DefaultCacheBuilder) cacheBuilder;
        for (Context<F, S> context : contexts) {
            Class<? extends Element> inputClass = forClass;
            for (Operation op : context.getOperations()) {
                Set<String> indexes = lifecycleEventExecutor.findIndexes(op);
                defaultCacheBuilder.addIndexData(indexes, forClass);
                // Operations are chained: each is initialised with the output type of the one
                // before it, starting from forClass in every context. Index data is always
                // registered against forClass.
                lifecycleEventExecutor.executeInit(op, cacheBuilder, inputClass);
                inputClass = op.getOutputType();
            }
        }
    }

    @OnDocumentStart
    public void documentStart(Document doc) {
        // Only the inner extractor gets document start and complete events; the operations receive
        // init alone.
        LifecycleEventExecutor.getInstance().executeOnDocumentStart(extractor, doc, contextClass);
    }

    public FeatureExtractor<S> getExtractor() {
        return extractor;
    }

    @Override
    public Collection<Feature> extract(Document document, F entity) {
        // Loop through all possible combination's Context
        // 1 - Apply each context operation(s)
        // 2 - Execute the finale "find" operation
        // 3 - Execute the feature extractor against the list of element found by this type
        // 4 - Prefix the featureName by this Context Name
        List<Feature> allContextFeatures = new ArrayList<>();
        for (Context<F, S> context : contexts) {
            ListMultimap<S, String> results = context.execute(document, entity);
            // asMap groups all prefixes of one context element, so the inner extractor runs once
            // per element. For example, element E with prefixes L1 and R2 and inner feature
            // Tok=1.0 gives L1_Tok=1.0 and R2_Tok=1.0, while a repeated prefix gives duplicate
            // features.
            results.asMap().forEach((contextElement, featuresPrefix) -> {
                // - Call the extract on the extractor
                List<Feature> combinedFeatures = new ArrayList<>();
                for (Feature extractedFeature : this.extractor.extract(document, contextElement)) {
                    for (String featurePrefix : featuresPrefix) {
                        combinedFeatures.add(new Feature(featurePrefix + "_" + extractedFeature.getName(),
                                extractedFeature.getValue()));
                    }
                }
                allContextFeatures.addAll(combinedFeatures);
            });
        }
        // Features from all contexts are concatenated, and nothing is merged or deduplicated
        // across contexts.
        return allContextFeatures;
    }

    @OnDocumentComplete
    public void documentComplete(Document doc) {
        LifecycleEventExecutor.getInstance().executeOnDocumentComplete(extractor, doc, contextClass);
    }

    @OnDestroy
    public void destroy() {
        // Only the inner extractor is destroyed; the operations receive no destroy call here.
        LifecycleEventExecutor.getInstance().executeDestroy(extractor);
    }

    private List<Feature> prefixFeatures(Document document, S element, Collection<String> prefixes) {
        List<Feature> prefixedFeatures = new ArrayList<>();
        for (Feature extractedFeature : this.extractor.extract(document, element)) {
            for (String prefix : prefixes) {
                prefixedFeatures.add(new Feature(prefix + "_" + extractedFeature.getName(), extractedFeature.getValue()));
            }
        }
        return prefixedFeatures;
    }

    /**
     * The setters do no validation and contexts start empty; building with no contexts yields an
     * extractor whose extract always returns an empty list.
     */
    public static class Builder<F1 extends Element, S1 extends Element> {

        protected Class<S1> contextClass;
        protected FeatureExtractor<S1> extractor;
        protected List<Context<F1, S1>> contexts = new ArrayList<>();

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

        public ContextFeatureExtractor<F1, S1> build() {
            return new ContextFeatureExtractor<>(this);
        }
    }

}
