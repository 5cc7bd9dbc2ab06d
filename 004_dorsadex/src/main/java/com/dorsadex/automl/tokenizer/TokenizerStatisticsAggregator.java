/*
 * Merges tokenizer statistics into one running total per tokenizer id and counts how many entries
 * have been added, with successive add calls building on the same map and counter.
 */
package com.dorsadex.automl.tokenizer;

import com.google.common.collect.Maps;
import com.dorsadex.automl.tokenizer.util.TokenizerStatistics;

import java.util.Collection;
import java.util.Map;

public class TokenizerStatisticsAggregator {

    private Map<String, TokenizerStatistics> aggregatedStatistics = Maps.newHashMap();

    private int goldCount = 0;

    public Collection<TokenizerStatistics> getAggregatedStatistics() {
        return aggregatedStatistics.values();
    }

    public int getGoldCount() {
        return goldCount;
    }

    public void add(Collection<TokenizerStatistics> statistics) {
        statistics.forEach(s ->
        {
            String tokenizerId = s.getId();
            aggregatedStatistics
                    .computeIfAbsent(tokenizerId, TokenizerStatistics::new)
                    .add(s);
            // The counter rises once per entry, not per tokenizer, so three entries from each of
            // two tokenizers add 6.
            goldCount++;
        });
    }
}
