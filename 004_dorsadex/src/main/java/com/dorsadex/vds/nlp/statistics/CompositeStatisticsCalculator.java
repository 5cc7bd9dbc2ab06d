/*
 * Runs a group of statistics calculators as one unit. init gives each calculator the same
 * resources through the lifecycle executor. process feeds every document to all calculators and
 * stores each per-document result under its calculator. calculate then hands each calculator its
 * own list of results, and destroy releases them. The calls are expected in that order.
 */
package com.dorsadex.vds.nlp.statistics;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;
import com.dorsadex.vds.sdk.api.nlp.statistics.StatisticsCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to tie calculators related to one model.
 */
public class CompositeStatisticsCalculator {
    private final static Logger logger = LoggerFactory.getLogger(CompositeStatisticsCalculator.class);

    /**
     * Iteration order of this list fixes the order in which calculators run at every stage.
     */
    private Collection<StatisticsCalculator> calculators = new ArrayList<>();
    /**
     * Keyed by calculator. Each list keeps insertion order, so calculate receives results in the
     * order documents were processed. Nothing is cleared, so a second round of process calls adds
     * to the first.
     */
    private ListMultimap<StatisticsCalculator, DocumentResult> results;
    private LifecycleEventExecutor eventExecutor;

    public CompositeStatisticsCalculator(Collection<StatisticsCalculator> calculators) {
        // Elements are copied into a new list, so later changes to the caller's collection do not
        // affect this group.
        this.calculators.addAll(calculators);

        this.results = ArrayListMultimap.create();
        this.eventExecutor = LifecycleEventExecutor.getInstance();
    }

    public void init(Map<String, Object> resources) {
        calculators.forEach(calculator -> eventExecutor.executeInit(calculator, resources));
    }

    public void process(Document document) {
        calculators.forEach(
                calculator -> results.put(calculator, calculator.process(document))
        );
    }

    public void calculate() {
        // A calculator that saw no documents receives an empty list, not null, from the multimap.
        calculators.forEach(
                calculator -> calculator.calculate(results.get(calculator))
        );
    }

    public void destroy() {
        calculators.forEach(calculator -> {
            try {
                eventExecutor.executeDestroy(calculator);
            } catch(Exception e) {
                // The failure is logged and swallowed so that the remaining calculators still get
                // destroyed; the exception itself is not logged.
                logger.warn("Error during execution destroy on calculator: {}", calculator.toString());
            }
        });
    }
}
