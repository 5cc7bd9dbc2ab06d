/*
 * Writes each statistics line it is given at info level through an SLF4J logger; the private
 * constructor keeps the class a static utility.
 */
package com.dorsadex.nlp.uima.util.statistics;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentStatisticsLogger {

	private static final Logger logger = LoggerFactory.getLogger(ComponentStatisticsLogger.class);

	private ComponentStatisticsLogger() {
	}

	public static void logStatistics(Stream<String> statisticsStream) {
		statisticsStream.forEach(logger::info);
	}

}
