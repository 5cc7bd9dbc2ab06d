/*
 * Loads per-element evaluation counts and scores from a UTF-8 CSV file into ElementStatistics
 * objects, one per data row, reading columns by position rather than by header name.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class ElementStatisticsUtils {

	private ElementStatisticsUtils() {
	}

	public static List<ElementStatistics> readElementStatistics(File csvFile) {
		List<ElementStatistics> data = Lists.newArrayList();
		// withHeader takes the first row as the header, so it never becomes a record; an empty
		// file yields an empty list.
		try (BufferedReader in = Files.newReader(csvFile, StandardCharsets.UTF_8);
				CSVParser parser = new CSVParser(in, CSVFormat.DEFAULT.withHeader())) {

			parser.forEach(record -> data.add(parseRecord(record)));

		} catch (Exception e) {
			// Any failure, including a non-numeric cell, discards the partly filled list and is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
		return data;
	}

	/**
	 * Columns 1 to 4 parse as int counts and 5 to 8 as doubles, so every row needs at least nine
	 * cells.
	 */
	private static ElementStatistics parseRecord(CSVRecord record) {
		ElementStatistics statistics = new ElementStatistics(record.get(0));
		statistics.setTp(Integer.parseInt(record.get(1)));
		statistics.setTn(Integer.parseInt(record.get(2)));
		statistics.setFp(Integer.parseInt(record.get(3)));
		statistics.setFn(Integer.parseInt(record.get(4)));
		statistics.setPrecision(Double.parseDouble(record.get(5)));
		statistics.setRecall(Double.parseDouble(record.get(6)));
		statistics.setF1(Double.parseDouble(record.get(7)));
		statistics.setAccuracy(Double.parseDouble(record.get(8)));
		return statistics;
	}

}
