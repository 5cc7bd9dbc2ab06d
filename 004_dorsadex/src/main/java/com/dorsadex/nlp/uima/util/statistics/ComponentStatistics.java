/*
 * Aggregates timing figures for feature extraction methods. Per-document timings enter through
 * add, and onDocumentEnd folds them into the aggregate map. Already aggregated pipe-separated
 * lines enter through append. stream renders the aggregate map back into lines of the same format
 * that append reads, and logStatistics writes those lines to the log.
 */
package com.dorsadex.nlp.uima.util.statistics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentStatistics {

	private static final Logger logger = LoggerFactory.getLogger(ComponentStatistics.class);

	public enum Method {
		FE_ON_START, FE_EXTRACT, TOTAL;

		private static final Map<String, Method> lookupMap = Arrays.stream(Method.values())
				.collect(Collectors.toMap(Method::name, Function.identity()));

		/**
		 * Matches the exact, case-sensitive constant name; an unknown name gives an empty
		 * Optional.
		 */
		public static Optional<Method> getByName(String name) {
			return Optional.ofNullable(lookupMap.get(name));
		}

	}

	private Map<String, MethodStatistics> dataSetStatistics = new HashMap<>();
	/**
	 * Keyed by document id and emptied by onDocumentEnd, so it holds only timings of documents
	 * that have not yet ended.
	 */
	private Map<String, MethodStatistics> documentStatistics = new HashMap<>();

	public void add(String documentId, Method method, long time) {
		MethodStatistics methodStatistics = documentStatistics.computeIfAbsent(documentId, k -> new MethodStatistics());
		methodStatistics.add(method, time);
	}

	public void append(String line) {
		if (line == null) {
			logMalformedLine(line);
			return;
		}
		// The expected order is name, method, sum, min, max, count. split drops trailing empty
		// strings, so 'set|TOTAL|1|2|3|' yields five columns and is rejected like any other line
		// without exactly six.
		String[] columns = line.split("\\|");
		if (columns.length != 6) {
			logMalformedLine(line);
			return;
		}

		String dataSetName = columns[0];
		Optional<Method> optMethod = Method.getByName(columns[1]);
		if (optMethod.isPresent()) {
			Method method = optMethod.get();
			StatisticsDetails.Builder statisticsDetailsBuilder = new StatisticsDetails.Builder();
			try {
				statisticsDetailsBuilder
						.sum(Long.parseLong(columns[2]))
						.min(Long.parseLong(columns[3]))
						.max(Long.parseLong(columns[4]))
						.count(Long.parseLong(columns[5]));
			} catch (NumberFormatException e) {
				logMalformedLine(line);
				return;
			}
			MethodStatistics methodStatistics = dataSetStatistics.computeIfAbsent(dataSetName, k -> new MethodStatistics());
			// When the name and method were seen before, the parsed figures are merged in: counts
			// and sums are added, and min and max are widened.
			methodStatistics.add(method, statisticsDetailsBuilder.build());
		} else {
			logMalformedLine(line);
		}
	}

	public void onDocumentEnd() {
		documentStatistics.forEach((key, ms) -> {
			// A document without an explicit TOTAL gets one equal to the sum of all its method
			// sums. For example, FE_ON_START timings 3 and 4 plus an FE_EXTRACT timing of 10 give
			// a TOTAL of 17.
			if (!ms.get(Method.TOTAL).isPresent()) {
				ms.add(Method.TOTAL, ms.getTotalSum());
			}
			// The document id becomes the aggregate key, and combine adds each method's sum as one
			// sample, so the example above adds samples 7, 10 and 17.
			dataSetStatistics.computeIfAbsent(key, k -> new MethodStatistics()).combine(ms);
		});
		documentStatistics.clear();
	}

	public void forEach(BiConsumer<String, MethodStatistics> methodStatisticsConsumer) {
		dataSetStatistics.forEach(methodStatisticsConsumer);
	}

	public Stream<String> stream() {
		return dataSetStatistics.entrySet().stream()
				.flatMap(dataSetStatisticsEntry -> {
					String dataSetName = dataSetStatisticsEntry.getKey();
					MethodStatistics methodStatistics = dataSetStatisticsEntry.getValue();
					return methodStatistics.getMethods().stream()
							.map(method -> toLogLine(dataSetName, method, methodStatistics.get(method).get()));
				});
	}

	public void logStatistics() {
		ComponentStatisticsLogger.logStatistics(stream());
	}

	protected Optional<StatisticsDetails> getStatistics(String dataSetName, Method method) {
		MethodStatistics methodStatistics = dataSetStatistics.get(dataSetName);
		if (methodStatistics == null) {
			return Optional.empty();
		}
		return methodStatistics.get(method);
	}

	private static String toLogLine(String dataSetName, Method method, StatisticsDetails statisticsDetails) {
		return new StringJoiner("|")
				.add(dataSetName)
				.add(method.name())
				.add(Long.toString(statisticsDetails.getSum()))
				.add(Long.toString(statisticsDetails.getMin()))
				.add(Long.toString(statisticsDetails.getMax()))
				.add(Long.toString(statisticsDetails.getCount()))
				.toString();
	}

	private static void logMalformedLine(String line) {
		logger.warn("fePerformanceLog line '{}' has incorrect format and skipped", line);
	}

}
