package com.dorsadex.nlp.uima.util.checker;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * The object of this class can parse CSV files of BIESO tag scores.
 * After creation of the instance {@link BiesoParser} invoke iterator () method to get
 * an iterator of the lines of the CSV file.
 */
public class BiesoParser implements Closeable, Iterable<BiesoScores> {
    private final static char DEFAULT_DELIMITER = ',';
    private final CSVParser csvParser;
    /**
     * The name of the field processed in the CSV file
     */
    private String fieldName;

    /**
     * Reads comma-separated files.
     */
    public BiesoParser(Path path, String fieldName) throws IOException {
        this(path, fieldName, DEFAULT_DELIMITER);
    }

    /**
     * The first record supplies the column names and is never returned as data. Closing the parser
     * also closes the file reader.
     */
    public BiesoParser(Path path, String fieldName, char delimiter) throws IOException {
        this.fieldName = fieldName;
        // header names are read from the first record
        this.csvParser = new CSVParser(Files.newBufferedReader(path),
                CSVFormat.DEFAULT.withHeader().withSkipHeaderRecord().withDelimiter(delimiter));
    }

    /**
     * Returns an iterator of the lines of the CSV file which
     * processed by creating an instance of the {@link BiesoParser}
     *
     * @return the iterator of the {@link BiesoIterator}
     */
    @Override
    public Iterator<BiesoScores> iterator() {
        // Every iterator draws from the same parser, so records read by one iterator are not seen
        // by another.
        return new BiesoIterator(csvParser, fieldName);
    }

    /**
     * {@link BiesoIterator} allows you to iterate files in CSV format
     * each line of which holds the scores of the BIESO tags of one field.
     * Columns that are missing from the header are left at 0.
     */
    public static class BiesoIterator implements Iterator<BiesoScores> {
        private final Iterator<CSVRecord> iterator;
        private final Set<String> headers;
        /**
         * The name of the field processed in the CSV file
         */
        private String fieldName;
        /**
         * Header of the begin tag column of the field
         */
        private String beginHeader;
        /**
         * Header of the inside tag column of the field
         */
        private String insideHeader;
        /**
         * Header of the end tag column of the field
         */
        private String endHeader;
        /**
         * Header of the single tag column of the field
         */
        private String singleHeader;

        /**
         * Column names are a tag prefix plus the field name, for example B-amount for field
         * amount. The outside column is always plain O, shared by every field.
         */
        public BiesoIterator(CSVParser csvParser, String fieldName) {
            this.iterator = csvParser.iterator();
            this.headers = csvParser.getHeaderMap().keySet();
            this.fieldName = fieldName;
            this.beginHeader = new StringBuilder("B-").append(fieldName).toString();
            this.insideHeader = new StringBuilder("I-").append(fieldName).toString();
            this.endHeader = new StringBuilder("E-").append(fieldName).toString();
            this.singleHeader = new StringBuilder("S-").append(fieldName).toString();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public BiesoScores next() {
            // At the end of the file, the record iterator's exception passes through unchanged.
            CSVRecord csvRecord = iterator.next();
            BiesoScores.Builder biesoScoresBuilder = new BiesoScores.Builder(fieldName);
            if (headers.contains(beginHeader)) {
                // A cell that is empty or not a number throws NumberFormatException instead of
                // being left at 0.
                biesoScoresBuilder.begin(Double.valueOf(csvRecord.get(beginHeader)));
            }
            if (headers.contains(insideHeader)) {
                biesoScoresBuilder.inside(Double.valueOf(csvRecord.get(insideHeader)));
            }
            if (headers.contains(endHeader)) {
                biesoScoresBuilder.end(Double.valueOf(csvRecord.get(endHeader)));
            }
            if (headers.contains(singleHeader)) {
                biesoScoresBuilder.single(Double.valueOf(csvRecord.get(singleHeader)));
            }
            if (headers.contains("O")) {
                biesoScoresBuilder.outside(Double.valueOf(csvRecord.get("O")));
            }

            return biesoScoresBuilder.build();
        }
    }

    @Override
    public void close() throws IOException {
        if (csvParser != null) csvParser.close();
    }
}
