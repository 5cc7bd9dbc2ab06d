/*
 * Keeps one StatisticsDetails per Method in insertion order and offers two ways to merge figures
 * into it.
 */
package com.dorsadex.nlp.uima.util.statistics;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.dorsadex.nlp.uima.util.statistics.ComponentStatistics.Method;

public class MethodStatistics {

	private Map<Method, StatisticsDetails> statisticsMap = new LinkedHashMap<>();

	public void add(Method method, long time) {
		statisticsMap.computeIfAbsent(method, k -> new StatisticsDetails()).accept(time);
	}

	/**
	 * When the method is new, the given object is stored as is, so later merges change the
	 * caller's instance.
	 */
	public void add(Method method, StatisticsDetails statisticsDetails) {
		if (statisticsMap.containsKey(method)) {
			statisticsMap.get(method).combine(statisticsDetails);
		} else {
			statisticsMap.put(method, statisticsDetails);
		}
	}

	public void combine(MethodStatistics methodStatistics) {
		// Each incoming method adds only its sum, as a single sample: merging details with count 3
		// and sum 12 raises count by 1 and sum by 12.
		methodStatistics.statisticsMap.forEach((key, value) ->
				statisticsMap.computeIfAbsent(key, k -> new StatisticsDetails()).accept(value.getSum()));
	}

	public Set<Method> getMethods() {
		return statisticsMap.keySet();
	}

	public Optional<StatisticsDetails> get(Method method) {
		return Optional.ofNullable(statisticsMap.get(method));
	}

	/**
	 * An explicit TOTAL takes priority; otherwise the sums of all methods are added.
	 */
	public long getTotalSum() {
		if (statisticsMap.containsKey(Method.TOTAL)) {
			return statisticsMap.get(Method.TOTAL).getSum();
		} else {
			return statisticsMap.values().stream().mapToLong(StatisticsDetails::getSum).sum();
		}
	}

}
