/*
 * Builds documents for feature extractor tests as lists of element descriptors over a text, laid
 * out as a parser would, and runs extractors on them. invoice and table compute offsets and
 * coordinates for pages, lines, layout blocks, tables, rows, cells, tokens and named entities;
 * tokenized adds only tokens. extract hands a document, an extractor and a focus type to
 * FeatureExtractorTestRunner. It then turns each feature into a string with format, so tests can
 * compare plain lists.
 */
package com.dorsadex.nlp.uima.fe;

import com.dorsadex.automl.util.FeatureExtractorTestRunner;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Documents for the feature extractor tests, built as a parser would build them, and a runner that starts an
 * extractor through {@link FeatureExtractorTestRunner}.
 */
public final class FeatureTestDocuments {

    /**
     * One page; a line and a layout block per text line (y grows downward, 100 per line); a table over lines
     * 1-3 with one row per line and one cell per word; a token per word; named entities: date
     * "April 10, 2018", price "$1,200.50" and "$30.00".
     */
    public static final String INVOICE = "Invoice INV-2018 dated April 10, 2018\n"
            + "Item Qty Price\n"
            + "Pen 2 $1,200.50\n"
            + "Ink 10 $30.00\n"
            + "Total $1,230.50";

    /**
     * A word is any run of non-whitespace, so punctuation stays on its token: "10," and
     * "$1,200.50" are single tokens.
     */
    private static final Pattern WORD = Pattern.compile("\\S+");

    private FeatureTestDocuments() {
    }

    public static AutoMLIeDocument invoice() {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        descriptors.add(Page.descriptor().setPageIndex(0).setBegin(0).setEnd(INVOICE.length()));
        addTokens(descriptors, INVOICE);
        int tableBegin = INVOICE.indexOf("Item");
        int tableEnd = INVOICE.indexOf("\nTotal");
        descriptors.add(Table.descriptor().setBegin(tableBegin).setEnd(tableEnd));
        int begin = 0;
        String[] lines = INVOICE.split("\n");
        for (int i = 0; i < lines.length; i++) {
            int end = begin + lines[i].length();
            descriptors.add(Line.descriptor().setLineIndex(i).setBegin(begin).setEnd(end));
            descriptors.add(LayoutBlock.descriptor().setTop(100 * i + 10).setBottom(100 * i + 50).setLeft(20)
                    .setRight(20 + 15 * lines[i].length()).setBegin(begin).setEnd(end));
            if (begin >= tableBegin && end <= tableEnd) {
                descriptors.add(Row.descriptor().setBegin(begin).setEnd(end));
                Matcher cell = WORD.matcher(lines[i]);
                // A cell's row index is the line index minus one, so the Item line is row 0. Its
                // column is the word's position in the line, and its offsets are shifted from
                // line-relative to text positions by adding begin.
                for (int column = 0; cell.find(); column++) {
                    descriptors.add(Cell.descriptor().setRowIndex(i - 1).setColumnIndex(column)
                            .setBegin(begin + cell.start()).setEnd(begin + cell.end()));
                }
            }
            // Adding one steps over the newline that split removed.
            begin = end + 1;
        }
        // entity takes the first occurrence, and each of these three values occurs once in
        // INVOICE.
        entity(descriptors, INVOICE, "date", "April 10, 2018");
        entity(descriptors, INVOICE, "price", "$1,200.50");
        entity(descriptors, INVOICE, "price", "$30.00");
        return document(INVOICE, descriptors);
    }

    /**
     * A scanned table: one page, one table, a row per text row, a cell per column (the header cell "Unit Price"
     * spans two OCR lines, the last cell is empty), a line and a layout block per OCR line (rows 100 apart,
     * columns 300 apart), a price entity per number and a token per word.
     */
    public static AutoMLIeDocument table() {
        // "Unit\nPrice" puts two lines into one cell. The empty string gives Total's row an empty
        // second cell with no line, token or entity.
        String[][] rows = {{"Item", "Unit\nPrice"}, {"Pen", "1,200.50"}, {"Ink", "30.00"}, {"Total", ""}};
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int lineIndex = 0;
        for (int row = 0; row < rows.length; row++) {
            // Rows are joined by newlines and cells by spaces, so the text ends in "Total " with a
            // trailing space before the empty cell.
            text.append(row > 0 ? "\n" : "");
            int rowBegin = text.length();
            for (int column = 0; column < rows[row].length; column++) {
                text.append(column > 0 ? " " : "");
                int cellBegin = text.length();
                text.append(rows[row][column]);
                descriptors.add(Cell.descriptor().setRowIndex(row).setColumnIndex(column).setBegin(cellBegin).setEnd(text.length()));
                // A cell's lines are the runs of non-newline characters in its own value, offset
                // by cellBegin; an empty cell matches none.
                Matcher line = Pattern.compile("[^\n]+").matcher(rows[row][column]);
                for (int k = 0; line.find(); k++) {
                    int begin = cellBegin + line.start();
                    int end = cellBegin + line.end();
                    descriptors.add(Line.descriptor().setLineIndex(lineIndex++).setBegin(begin).setEnd(end));
                    // The k-th line of a cell sits 40 below the first, within its row's band of
                    // 100, and each column is 300 to the right. Item spans left 20, right 80 (4
                    // characters at 15 each), top 10 and bottom 40.
                    descriptors.add(LayoutBlock.descriptor().setTop(100 * row + 40 * k + 10).setBottom(100 * row + 40 * k + 40)
                            .setLeft(20 + 300 * column).setRight(20 + 300 * column + 15 * line.group().length()).setBegin(begin).setEnd(end));
                    // Only lines that start with a digit become price entities, here 1,200.50 and
                    // 30.00.
                    if (Character.isDigit(line.group().charAt(0))) {
                        descriptors.add(NamedEntity.descriptor().setType("price").setScore(1.0).setBegin(begin).setEnd(end));
                    }
                }
            }
            // The row ends at the current text length, before the next row's newline is appended.
            descriptors.add(Row.descriptor().setBegin(rowBegin).setEnd(text.length()));
        }
        // Page and table are added after the loop, once the text length is known, and both cover
        // all of it.
        descriptors.add(Page.descriptor().setPageIndex(0).setBegin(0).setEnd(text.length()));
        descriptors.add(Table.descriptor().setBegin(0).setEnd(text.length()));
        return tokenized(text.toString(), descriptors);
    }

    /**
     * A document with a token per word and the given extra elements.
     */
    public static AutoMLIeDocument tokenized(String text, List<Element.ElementDescriptor> extra) {
        // The extra elements are copied into a new list before tokens are appended, so the
        // caller's list is left unchanged.
        List<Element.ElementDescriptor> descriptors = new ArrayList<>(extra);
        addTokens(descriptors, text);
        return document(text, descriptors);
    }

    public static void entity(List<Element.ElementDescriptor> descriptors, String text, String type, String value) {
        // If value is missing from text, indexOf returns -1 and the entity starts at -1.
        int begin = text.indexOf(value);
        descriptors.add(NamedEntity.descriptor().setType(type).setScore(1.0).setBegin(begin).setEnd(begin + value.length()));
    }

    private static void addTokens(List<Element.ElementDescriptor> descriptors, String text) {
        Matcher word = WORD.matcher(text);
        while (word.find()) {
            descriptors.add(Token.descriptor().setBegin(word.start()).setEnd(word.end()));
        }
    }

    private static AutoMLIeDocument document(String text, List<Element.ElementDescriptor> descriptors) {
        // Every built document gets the id "doc".
        return new AutoMLIeDocument.Builder().id("doc").text(text).descriptors(descriptors).build();
    }

    /**
     * Runs the extractor over every element of the focus type, as the standalone runner does.
     *
     * @return the features in order, each as its name, followed by ":" and the value when that is not 1
     */
    public static List<String> extract(Document document, FeatureExtractor<?> extractor, Class<? extends Element> focus) {
        return FeatureExtractorTestRunner.extractFeatures(document, extractor, focus).stream()
                .map(FeatureTestDocuments::format)
                .collect(Collectors.toList());
    }

    public static List<String> extract(FeatureExtractor<?> extractor, Class<? extends Element> focus) {
        return extract(invoice(), extractor, focus);
    }

    public static String format(Feature feature) {
        double value = feature.getValue();
        // A value of exactly 1 is left out, so a marker feature shows only its name: "Upp", not
        // "Upp:1".
        if (value == 1.0) {
            return feature.getName();
        }
        // Whole numbers print through a long cast without a fraction, so 3.0 prints as 3 and 0.75
        // stays 0.75. NaN differs from its rint, so it prints as NaN.
        return feature.getName() + ":" + (value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
    }
}
