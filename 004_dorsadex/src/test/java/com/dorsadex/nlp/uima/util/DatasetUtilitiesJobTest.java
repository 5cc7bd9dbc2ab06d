/*
 * Drives the data-set utilities end to end on files in a JUnit temporary folder. A three-row CSV
 * is turned into numbered JSON documents, per-id attribute files, a tag-filtered subset, XHTML,
 * reference and correction CSVs, a column-filtered CSV and a train/test split. Each step reads the
 * folder written by an earlier step, so the order of calls matters. The second test covers the
 * HTML preparation helpers, token-window regex matching and the sub-sampling helpers.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.nlp.uima.docparser.json.JsonDocument;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Convert, split and prepare training data sets.
 */
class DatasetUtilitiesJobTest {

    /**
     * Returns the names of the files directly in a folder, sorted so that assertions do not depend
     * on listing order. try-with-resources closes the stream, because Files.list keeps a directory
     * handle open.
     */
    private static List<String> names(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void convertsSplitsAndReadsDataSets(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("docs.csv");
        // Quotes inside quoted CSV fields are doubled. Row d1 has data-value 12.50 but visible
        // text 12.5O with a letter O, which later yields a correction pair. The total in d3 has no
        // data-value.
        Files.write(csv, ("id,text,label\n"
                + "d1,\"<p>Total <total class=\"\"extraction-tag\"\" data-value=\"\"12.50\"\">12.5O</total></p>\",a\n"
                + "d2,\"<p>Nothing</p>\",b\n"
                + "d3,\"<p>Total <total class=\"\"extraction-tag\"\">7</total></p>\",a\n").getBytes(StandardCharsets.UTF_8));

        Path json = Files.createDirectories(dir.resolve("json"));
        // Output files are numbered from 1 in row order, so row d2 becomes 2.json.
        TrainingSetUtil.csvToJson(csv.toFile(), json.toFile(), "text");
        assertEquals(List.of("1.json", "2.json", "3.json"), names(json));
        assertEquals("<p>Nothing</p>", DocumentParserUtils.getFileContent(json.resolve("2.json")));
        assertEquals("<p>Nothing</p>", TrainingSetUtil.getGoldContentFromJsonOrHtml(json.resolve("2.json")));

        Path attributes = Files.createDirectories(dir.resolve("attributes"));
        // Here files are named after the id column instead of the row number.
        TrainingSetUtil.csvToAttributeMapJson(csv.toFile(), attributes.toFile(), "id");
        assertEquals(List.of("d1.json", "d2.json", "d3.json"), names(attributes));

        Path tagged = Files.createDirectories(dir.resolve("tagged"));
        // Only documents that contain a total tag are copied, so 2.json is left out.
        TrainingSetUtil.filterJson(json.toFile(), tagged.toFile(), "total");
        assertEquals(List.of("1.json", "3.json"), names(tagged));

        Path xhtml = Files.createDirectories(dir.resolve("xhtml"));
        TrainingSetUtil.jsonToXhtml(tagged.toFile(), xhtml.toFile());
        Path reference = dir.resolve("reference.csv");
        TrainingSetUtil.buildHistoricalReferenceData(xhtml.toFile(), reference.toFile(), "total");
        // The expected lines are the tag name and the visible text of each total. They are
        // compared as a set because line order is not asserted.
        assertEquals(Set.of("total", "12.5O", "7"), new HashSet<>(Files.readAllLines(reference)));
        Path corrections = dir.resolve("corrections");
        TrainingSetUtil.buildWorkerCorrectionData(xhtml.toFile(), corrections.toFile());
        // Only d1 gives a correction row, because its visible 12.5O differs from its data-value
        // 12.50. The d3 tag has no data-value to compare with.
        assertEquals(List.of("originalValue,correctedValue", "12.5O,12.50"), Files.readAllLines(corrections.resolve("total.csv")));

        Path filtered = dir.resolve("filtered.csv");
        TrainingSetUtil.filterCsv(csv.toFile(), filtered.toFile(), "label", "id");
        // Columns come out in the order requested, label before id, even though id comes first in
        // the source.
        assertEquals(List.of("label,id", "a,d1", "b,d2", "a,d3"), Files.readAllLines(filtered));

        // With ratio 0.34 and seed 7, the three JSON documents split into one test file and two
        // train files. The train files get a train. prefix.
        TrainingSetUtil.trainTestSplit(json.toFile(), 0.34, 7);
        assertEquals(1, names(json.resolve("test")).size());
        assertEquals(2, names(json.resolve("train")).size());
        assertTrue(names(json.resolve("train")).stream().allMatch(n -> n.startsWith("train.")));
    }

    @Test
    void preparesHtmlAndSubSamplesForTraining(@TempDir Path dir) throws Exception {
        String html = "<link href=\"x.css\"/><script>var a;</script><page n=\"1\">Ship to New-York  now</page>";
        // Link and script elements disappear together with their content. The page tag leaves a
        // space at each end, and the double space before now collapses to one.
        assertEquals(" Ship to New-York now ", TrainingDataPreparationUtilities.removeHtml(html));
        // Begin 8 is inclusive and end 14 exclusive: "Ship to " is 8 characters long, so the span
        // covers exactly "Boston".
        String withTag = TrainingDataPreparationUtilities.injectExtractionTag("Ship to Boston", 8, 14, new AbstractMap.SimpleEntry<>("city", "BOS"));
        assertEquals("Ship to <city inject=\"true\" class=\"extraction-tag\" data-value=\"BOS\">Boston</city>", withTag);
        assertTrue(TrainingDataPreparationUtilities.injectCssAndJavaScript(html).contains("ie_browse.css\""));

        // The regex built from "New York" with window 2 also matches "New-York", so the space in
        // the value matches the hyphen. The pair (8, 16) covers those 8 characters.
        String regex = TrainingDataPreparationUtilities.buildTokenWindowRegex(Set.of("New York"), 2);
        assertEquals(List.of(Pair.of(8, 16)), TrainingDataPreparationUtilities.getMatchedLocations("Ship to New-York now", regex));
        // Each matched character becomes '*', so the length is unchanged and offsets taken on the
        // original text still line up.
        assertEquals("Ship to ******** now", TrainingDataPreparationUtilities.replaceWithSameLengthOfChars("Ship to New-York now", regex, '*'));

        JsonDocument document = com.dorsadex.nlp.uima.util.GsonUtils.GSON.fromJson(
                TrainingDataPreparationUtilities.prepareJsonDocString("text", "yes"), JsonDocument.class);
        assertEquals(List.of("text"), document.getTextParts());
        assertEquals("yes", document.getGoldValue());

        File file = dir.resolve("page.txt").toFile();
        TrainingDataPreparationUtilities.writeTextToFile(file, "line one\nline two");
        // The newline does not survive the round trip, so the two lines join with no separator.
        assertEquals("line oneline two", TrainingDataPreparationUtilities.readTextFromUrl(file.toURI().toURL().toString()));

        List<String> items = IntStream.range(0, 7).mapToObj(i -> "s" + i).collect(Collectors.toList());
        // Seven items in three sub-samples give sizes 3, 2 and 2: the remainder goes to the first
        // sample.
        assertEquals(List.of(3, 2, 2), SubSampleUtils.selectEqualSubSamples(items, 3).stream().map(List::size).collect(Collectors.toList()));
        List<List<String>> random = SubSampleUtils.selectRandomEqualSubSamples(items, 3);
        // Random sub-samples must still cover every item exactly as a set; order is not compared.
        assertEquals(new HashSet<>(items), random.stream().flatMap(List::stream).collect(Collectors.toSet()));
        List<List<String>> bootstrap = SubSampleUtils.selectBlbSubSamples(new ArrayList<>(items), 2);
        // Only the number of bootstrap samples, which equals the requested 2, is checked.
        assertEquals(2, bootstrap.size());
    }
}
