/*
 * Builds the shared state for AutoML feature instance creators, where S is the searched element
 * type, F the focus element type and C the scored chunk type. A subclass's concrete Builder
 * collects the settings through chained calls, and build() hands them to the protected
 * constructor. createFilters turns the filter flags into element filters, and createOutcomes asks
 * the chunking component for one label per focus element and pairs each label with its element.
 */
package com.dorsadex.nlp.uima.annotator.instance;

import com.dorsadex.nlp.automl.chunking.AutoMLChunking;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFeatureExtractionExecutor;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.nlp.component.filter.IgnorePageWithoutGoldsFilter;
import com.dorsadex.vds.sdk.nlp.component.filter.SkipEqualToGoldValuesFilter;
import com.dorsadex.vds.sdk.nlp.component.filter.UseElementsOnlyAroundGoldAndNerFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Subclasses pass their own concrete Builder type, so the constructor can read the builder's
 * private fields directly.
 */
public abstract class BaseAutoMLFeatureInstanceCreator<S extends Element, F extends Element, C extends Chunk>
        implements AutoMLFeatureInstanceCreator {
    /*
      set of parameters need to filters
     */
    protected boolean skipPagesWithoutGolds;
    protected boolean ignoreSameDocument;
    /**
     * Only a value above zero adds the window filter in createFilters; zero or a negative value
     * leaves it out.
     */
    protected int windowSizeAroundGoldAndNer;
    /**
     * Stays null unless the builder's nerCandidates setter is called; that setter turns null or
     * empty input into an empty set.
     */
    protected Set<String> nerCandidates;
    protected boolean removeDupValueTokens;

    protected Class<S> searchElementClass;
    protected Class<F> focusElementClass;
    protected Class<C> scoredElementClass;

    protected AutoMLChunking<String, F, C> chunking;
    protected AutoMLFeatureExtractionExecutor featureExtractionExecutor;
    /**
     * Defaults to an empty list when the builder's elementFilters setter is never called.
     */
    protected List<ElementFilter<S, F>> elementFilters;

    /**
     * Copies each builder setting by reference, so the builder's set and list objects become
     * shared with this instance.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseAutoMLFeatureInstanceCreator<S, F, C>, B extends Builder<S, F, C, T, B>> BaseAutoMLFeatureInstanceCreator(Builder<S, F, C, T, B> builder) {
        this.searchElementClass = builder.searchElementClass;
        this.focusElementClass = builder.focusElementClass;
        this.scoredElementClass = builder.scoredElementClass;
        this.skipPagesWithoutGolds = builder.skipPagesWithoutGolds;
        this.ignoreSameDocument = builder.ignoreSameDocument;
        this.windowSizeAroundGoldAndNer = builder.windowSizeAroundGoldAndNer;
        this.nerCandidates = builder.nerCandidates;
        this.removeDupValueTokens = builder.removeDupValueTokens;
        this.chunking = builder.chunking;
        this.featureExtractionExecutor = builder.featureExtractionExecutor;
        this.elementFilters = builder.elementFilters;
    }

    /**
     * The outcomes list is matched to sourceElements by position, so it must not hold more entries
     * than sourceElements or get(i) throws. The LinkedHashMap keeps the source order, and a
     * repeated element keeps only its last outcome. For example, elements [a, b] with outcomes
     * ["X", "Y"] give {a=X, b=Y}.
     */
    protected Map<F, String> createOutcomes(Document document, List<F> sourceElements, List<C> scoredElements) {
        List<String> outcomes = chunking.createOutcomes(document, sourceElements, scoredElements);
        Map<F, String> map = new LinkedHashMap<>();
        for (int i = 0; i < outcomes.size(); i++) {
            String outcome = outcomes.get(i);
            map.put(sourceElements.get(i), outcome);
        }
        return map;
    }

    /**
     * Adds at most three filters, in the fixed order page, window, then duplicate value, and only
     * for settings that are turned on. With every setting off, the result is an empty list.
     */
    protected List<ElementFilter<S, F>> createFilters() {
        List<ElementFilter<S, F>> filters = new ArrayList<>();
        if (skipPagesWithoutGolds) {
            filters.add(
                    new IgnorePageWithoutGoldsFilter<>(focusElementClass, scoredElementClass)
            );
        }

        if (windowSizeAroundGoldAndNer > 0) {
            filters.add(
                    new UseElementsOnlyAroundGoldAndNerFilter<>(
                            focusElementClass,
                            scoredElementClass,
                            windowSizeAroundGoldAndNer,
                            nerCandidates
                    )
            );
        }

        if (removeDupValueTokens) {
            filters.add(
                    new SkipEqualToGoldValuesFilter<>(
                            focusElementClass,
                            scoredElementClass
                    )
            );
        }

        return filters;
    }

    /**
     * B is the concrete builder's own type, so each setter can return it and chained calls keep
     * the subclass's methods available.
     */
    public static abstract class Builder<S extends Element, F extends Element, C extends Chunk, T extends BaseAutoMLFeatureInstanceCreator<S, F, C>, B extends Builder<S, F, C, T, B>> {
        private Class<S> searchElementClass;
        private Class<F> focusElementClass;
        private Class<C> scoredElementClass;
        private boolean skipPagesWithoutGolds;
        private boolean ignoreSameDocument;
        private boolean removeDupValueTokens;
        private int windowSizeAroundGoldAndNer;
        private Set<String> nerCandidates;
        private AutoMLChunking<String, F, C> chunking;
        private AutoMLFeatureExtractionExecutor featureExtractionExecutor;
        /**
         * Defaults to an immutable empty list, so no filters are applied unless a list is
         * supplied.
         */
        private List<ElementFilter<S, F>> elementFilters = Collections.emptyList();


        public Builder(Class<S> searchElement, Class<F> focusClazz, Class<C> labeledClazz) {
            searchElementClass = searchElement;
            focusElementClass = focusClazz;
            scoredElementClass = labeledClazz;
        }

        public B skipPagesWithoutGolds(boolean skipPagesWithoutGolds) {
            this.skipPagesWithoutGolds = skipPagesWithoutGolds;
            // The unchecked cast holds only when a subclass declares B as its own builder class.
            return (B) this;
        }

        public B ignoreSameDocument(boolean ignoreSameDocument) {
            this.ignoreSameDocument = ignoreSameDocument;
            return (B) this;
        }

        public B removeDupValueTokens(boolean removeDupValueTokens) {
            this.removeDupValueTokens = removeDupValueTokens;
            return (B) this;
        }

        public B windowSizeAroundGoldAndNer(int windowSizeAroundGoldAndNer) {
            this.windowSizeAroundGoldAndNer = windowSizeAroundGoldAndNer;
            return (B) this;
        }

        public B nerCandidates(Collection<String> nerCandidates) {
            // Copies the input into a new HashSet, so later changes to the caller's collection are
            // not seen.
            this.nerCandidates = CollectionUtils.isNotEmpty(nerCandidates) ? new HashSet<>(nerCandidates) : Collections.emptySet();
            return (B) this;
        }

        public B chunking(AutoMLChunking<String, F, C> chunking) {
            this.chunking = chunking;
            return (B) this;
        }

        public B extractorExecutor(AutoMLFeatureExtractionExecutor executor) {
            this.featureExtractionExecutor = executor;
            return (B) this;
        }

        public B elementFilters(List<ElementFilter<S, F>> elementFilters) {
            this.elementFilters = elementFilters;
            return (B) this;
        }

        /**
         * Each subclass creates its concrete creator here, normally by passing this builder to the
         * constructor.
         */
        public abstract T build();
    }
}
