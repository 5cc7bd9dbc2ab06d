/*
 * Checks that BiesoParser reads a delimited score file with a header row and picks out, for one
 * named field, its B, I, E and S columns plus O. It yields one BiesoScores per data row through
 * its iterator, and try-with-resources closes it.
 */
package com.dorsadex.nlp.uima.util.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BiesoParserTest {

    @Test
    void readsOneScoreRowPerLineForTheField(@TempDir Path dir) throws IOException {
        Path csv = dir.resolve("scores.csv");
        Files.write(csv, Arrays.asList("token,B-amount,I-amount,E-amount,S-amount,B-date,O",
                "12,0.7,0.1,0.05,0.1,0.01,0.04", "EUR,0.0,0.2,0.6,0.1,0.0,0.1"), StandardCharsets.UTF_8);

        try (BiesoParser parser = new BiesoParser(csv, "amount")) {
            Iterator<BiesoScores> rows = parser.iterator();
            BiesoScores first = rows.next();
            assertEquals("amount", first.getFieldName());
            // Columns of other fields, such as B-date, are skipped. Values are found by header
            // name, so the O column at the far right still lands in getOutside.
            assertEquals(Arrays.asList(0.7, 0.1, 0.05, 0.1, 0.04),
                    Arrays.asList(first.getBegin(), first.getInside(), first.getEnd(), first.getSingle(), first.getOutside()));
            assertEquals(0.6, rows.next().getEnd());
            assertFalse(rows.hasNext());
        }
    }

    @Test
    void missingColumnsStayZeroAndOtherDelimitersWork(@TempDir Path dir) throws IOException {
        Path csv = dir.resolve("scores.tsv");
        // Headers here are built from CheckerConstants, and the file is split on tabs through the
        // delimiter argument of the constructor.
        Files.write(csv, Arrays.asList("S-" + CheckerConstants.CORRECT + "\tS-" + CheckerConstants.INCORRECT,
                "0.9\t0.1", "x\t0.5"), StandardCharsets.UTF_8);

        try (BiesoParser parser = new BiesoParser(csv, CheckerConstants.CORRECT, '\t')) {
            Iterator<BiesoScores> rows = parser.iterator();
            BiesoScores scores = rows.next();
            assertEquals(0.9, scores.getSingle());
            // Columns the header lacks, here O and B, read as zero rather than failing.
            assertEquals(0.0, scores.getOutside());
            assertEquals(0.0, scores.getBegin());
            // The bad cell x fails only when its row is read, and it throws NumberFormatException
            // from next, not from the constructor.
            assertThrows(NumberFormatException.class, rows::next);
        }
    }
}
