/*
 * Tests loading and merging tab-separated token count tables whose first line gives "NUM
 * DOCUMENTS" and a count, followed by rows of token and count. Merging sums both kinds of count,
 * so 10 + 5 gives 15 documents and 3 + 3 gives 6 for "a". A line without a tab is passed over,
 * while a count that is not a number makes loading fail.
 */
package com.dorsadex.nlp.uima.pipeline.dividends.classifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TokenTfidfCsvExtractorTest {

    @TempDir
    Path dir;

    private File table(String name, String... lines) throws Exception {
        return Files.write(dir.resolve(name), List.of(lines)).toFile();
    }

    @Test
    void mergesCountTables() throws Exception {
        TokenTfidfCsvExtractor merged = TokenTfidfCsvExtractor.load(
                table("a.csv", "NUM DOCUMENTS\t10", "a\t3", "b\t1", "no tab"),
                table("b.csv", "NUM DOCUMENTS\t5", "a\t3"));

        assertEquals(15, merged.getDocumentCount());
        assertEquals(6, merged.getData().count("a"));
        assertEquals(1, merged.getData().count("b"));
        assertEquals(List.of("a", "b"), List.copyOf(merged.getElements()));
    }

    @Test
    void nonNumericCountFails() throws Exception {
        File bad = table("bad.csv", "NUM DOCUMENTS\t1", "a\tthree");
        assertThrows(NumberFormatException.class, () -> TokenTfidfCsvExtractor.load(bad));
    }
}
