/*
 * Saves and loads collections of tokenizer statistics as a UTF-8 CSV whose header row is ID,
 * CHAR_MISSED, TOKENS_COUNT and FIT. It also offers two helpers that compute the span of an
 * element's text with the surrounding whitespace removed. The reader looks up columns by the same
 * header names the writer emits, so a file written here reads back into equal objects. I/O
 * failures in both directions surface as UncheckedIOException.
 */
package com.dorsadex.automl.tokenizer.util;

import com.google.common.collect.Lists;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;

public class TokenizerStatisticsUtils {

    private static final String ID = "ID";
    private static final String CHAR_MISSED = "CHAR_MISSED";
    private static final String TOKENS_COUNT = "TOKENS_COUNT";
    private static final String FIT = "FIT";
    private static final String[] HEADERS = new String[] {ID, CHAR_MISSED, TOKENS_COUNT, FIT};

    private TokenizerStatisticsUtils() {
    }

    public static void writeTokenizerStatistics(Collection<TokenizerStatistics> statistics, Path file) {
        try {
            // Parent directories are created first so that writing into a fresh output folder
            // works; an existing directory is not an error.
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create tokenizer statistics directory", e);
        }
        // newBufferedWriter truncates any existing file, so the collection replaces earlier
        // contents rather than appending to them.
        try(CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(file, StandardCharsets.UTF_8),
                CSVFormat.DEFAULT.withHeader(HEADERS))) {
            statistics.forEach(stat -> {
                // printRecord throws a checked exception that the forEach lambda cannot declare,
                // so it is wrapped here; the outer catch handles failures while opening or closing
                // the file.
                try {
                    printer.printRecord(stat.getId(), stat.getCharMissed(), stat.getTokensCount(), stat.getFit());
                } catch (IOException e) {
                    throw new UncheckedIOException("Cannot write statistics for tokenizer", e);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write statistics for tokenizer", e);
        }
    }

    public static Collection<TokenizerStatistics> readTokenizerStatistics(Path file) {
        Collection<TokenizerStatistics> statistics = Lists.newArrayList();
        // withHeader() with no names takes the first record as the header, so columns are found by
        // name and their order in the file does not matter.
        try (CSVParser parser = CSVParser.parse(file, StandardCharsets.UTF_8,
                CSVFormat.DEFAULT.withHeader())) {
            // Integer.valueOf throws NumberFormatException for a non-numeric cell, and a missing
            // header name makes record.get throw; neither is caught here.
            parser.forEach(record -> statistics.add(new TokenizerStatistics(record.get(ID))
                    .setCharMissed(Integer.valueOf(record.get(CHAR_MISSED)))
                    .setTokensCount(Integer.valueOf(record.get(TOKENS_COUNT)))
                    .setFit(Integer.valueOf(record.get(FIT)))));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read statistics for tokenizer", e);
        }
        return statistics;
    }

    /**
     * Shifts the begin offset by the count of leading whitespace; with begin 10 and text "  ab ",
     * the trimmed "ab" is found at index 2, giving 12. For blank text, trim yields an empty string
     * found at index 0, so begin is returned unchanged.
     */
    public static int getTrimmedBegin(Element tagText) {
        int begin = tagText.getBegin();
        String textWithoutSpaces = tagText.getText().trim();
        return begin + tagText.getText().indexOf(textWithoutSpaces);
    }

    /**
     * Adds the trimmed length to the trimmed begin; continuing the example, 12 plus 2 gives 14, an
     * exclusive end just past "ab". Blank text gives an end equal to the begin, an empty span.
     */
    public static int getTrimmedEnd(Element tagText) {
        int trimmedBegin = getTrimmedBegin(tagText);
        String textWithoutSpaces = tagText.getText().trim();
        return trimmedBegin + textWithoutSpaces.length();
    }
}
