package com.dorsadex.nlp.uima.annotator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Class that extracts categories, document counts and ratios from Multinomial Naive Bayes model CSV.
 */
public class MnbCsvExtractor {

    private List<String> categories;
    private List<Double> documents;
    private Map<String, List<Double>> ratios;

    /**
     * Instances are created only by load.
     */
    private MnbCsvExtractor() {
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<Double> getDocuments() {
        return documents;
    }

    public Map<String, List<Double>> getRatios() {
        return ratios;
    }

    /**
     * Finds ratios for specified term.
     *
     * @param term the term the ratios are found for
     * @return the list of {@code Double} ratios or {@code null} if no ratios found for specified term
     */
    public List<Double> getRatio(String term) {
        // Returns null for a term with no row.
        return ratios.get(term);
    }

    /**
     * Loads categories, document counts and ratios from specified <code>file</code>.
     *
     * @param file the Multinomial Naive Bayes CSV file
     * @return the {@link MnbCsvExtractor} with loaded data
     * @throws IOException in cases when IO errors occurs
     */
    public static MnbCsvExtractor load(File file) throws IOException {
        MnbCsvExtractor result = new MnbCsvExtractor();
        result.ratios = new HashMap<>();

        // An explicit header name does not consume the first line, so it still arrives as a record
        // and is read as the category row.
        try (CSVParser parser = CSVParser.parse(file, StandardCharsets.UTF_8, CSVFormat.RFC4180.withHeader("term"))) {
            for (CSVRecord record : parser) {
                // Rows are told apart by record position: record 1 holds categories, record 2 document
                // counts, later records a term followed by one ratio per category.
                if (record.getRecordNumber() == 1) {
                    result.categories = new ArrayList<>();
                    // Column 0 is skipped as it holds the term column.
                    for (int i = 1; i < record.size(); i++) {
                        result.categories.add(record.get(i));
                    }
                } else if (record.getRecordNumber() == 2) {
                    result.documents = new ArrayList<>();
                    for (int i = 1; i < record.size(); i++) {
                        // A non-numeric cell throws NumberFormatException, not IOException.
                        result.documents.add(Double.valueOf(record.get(i)));
                    }
                } else {
                    String term = record.get(0);
                    List<Double> probabilities = new ArrayList<>();
                    for (int i = 1; i < record.size(); i++) {
                        probabilities.add(Double.valueOf(record.get(i)));
                    }
                    // A repeated term keeps the values of its last row.
                    result.ratios.put(term, probabilities);
                }
            }
        }
        // For an empty file categories and documents stay null.
        return result;
    }

}
