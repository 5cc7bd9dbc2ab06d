/*
 * Feeds JSON and CSV document definitions through the classification parsers and checks the text,
 * attributes and gold labels they produce. The plain parser applies the preprocessors from the
 * configuration passed to each process call, then lowercases the text. It reads attributes from a
 * JSON object or from CSV columns mapped by index, and creates a gold label over the whole text.
 * The ensemble parser joins chosen CSV columns and adds one scored label for each sub-model result
 * it is handed.
 */
package com.dorsadex.nlp.automl.docparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.nlp.automl.classification.SubModelLabel;
import com.dorsadex.nlp.uima.preprocessor.SpaceRemovingPreprocessor;
import com.dorsadex.nlp.uima.preprocessor.TagRemovingPreprocessor;
import com.dorsadex.vds.nlp.component.DocumentDefinition;
import com.dorsadex.vds.nlp.document.attribute.DocumentAttribute;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A classification document parsed from JSON or one CSV row, with its attributes and
 * gold label; an ensemble document also carries each sub-model's class scores.
 */
class DocumentParserJobTest {

    /**
     * Collects attributes by name; toMap throws on a duplicate name, so each name must appear
     * once.
     */
    private static Map<String, String> attributes(Document document) {
        return document.findAll(DocumentAttribute.class).stream()
                .collect(Collectors.toMap(DocumentAttribute::getName, DocumentAttribute::getValue));
    }

    private static List<String> goldNames(Document document) {
        return document.findAll(GoldLabel.class).stream().map(GoldLabel::getName).collect(Collectors.toList());
    }

    @Test
    void parsesJsonAndCsvDocumentsWithPreprocessorsAndGold() {
        TagRemovingPreprocessor tagRemoving = new TagRemovingPreprocessor();
        // The preprocessor gets its parameter map through init before it goes into the
        // configuration.
        tagRemoving.init(Map.of(TagRemovingPreprocessor.PARAM_KEPT_TAGS, "b"));
        DocumentParserConfigurationData configuration = new DocumentParserConfigurationData.Builder()
                .preProcessors(List.of(tagRemoving, new SpaceRemovingPreprocessor()))
                .build();
        AutoMLDocumentParser parser = new AutoMLClassificationDocumentParser.Builder()
                .setLowerCase(true)
                .setAttributeColumnsJson("{\"source\":2,\"missing\":7}")
                .createGolds()
                .build();

        String json = "{\"textParts\":[\"Great   <i>Product</i>\",\"Works <b>well</b>\"],"
                + "\"goldValue\":\"positive\",\"attributes\":{\"lang\":\"en\"}}";
        // Tags vanish, the run of spaces collapses, the text is lowercased and the two parts are
        // joined with " . ".
        Document fromJson = parser.process(new DocumentDefinition("doc1.json", json, null), configuration);
        assertEquals("great product . works well", fromJson.getText());
        // JSON attributes come from the "attributes" object, not from the column map.
        assertEquals(Map.of("lang", "en"), attributes(fromJson));
        assertEquals(List.of("positive"), goldNames(fromJson));
        GoldLabel gold = fromJson.findAll(GoldLabel.class).get(0);
        assertEquals(0, gold.getBegin());
        // The gold label spans the whole text, from 0 to its length.
        assertEquals(fromJson.getText().length(), gold.getEnd());

        // Column 0 is the text and column 1 the gold value; quoting keeps the double space inside
        // the text until the preprocessor collapses it.
        Document fromCsv = parser.process(new DocumentDefinition("doc2.csv", "\"Late  delivery\",negative,web", null), configuration);
        assertEquals("late delivery", fromCsv.getText());
        assertEquals(Map.of("source", "web"), attributes(fromCsv));
        assertEquals(List.of("negative"), goldNames(fromCsv));

        // a JSON document without "attributes" has none
        Document blankGold = parser.process(new DocumentDefinition("doc3.json", "{\"textParts\":[\"Refund, now\"],\"goldValue\":\" \"}", null),
                configuration);
        assertEquals("refund, now", blankGold.getText());
        assertEquals(Map.of(), attributes(blankGold));
        // A blank gold value becomes a label named "_EMPTY_".
        assertEquals(List.of("_EMPTY_"), goldNames(blankGold));
    }

    @Test
    void ensembleParserAddsOneSubModelLabelPerModel() {
        // Only columns 0 and 1 form the text, so "billing" in column 2 is left out.
        AutoMLDocumentParser parser = new AutoMLClassificationEnsembleDocumentParser.Builder().setTextIndices(new int[]{0, 1}).build();
        DocumentParserConfigurationData configuration = new DocumentParserConfigurationData.Builder().build();
        DocumentDefinition definition = new DocumentDefinition("doc.csv", "refund please,now,billing",
                Map.of("m1", "{\"categoriesScores\":{\"billing\":0.75,\"other\":0.25}}"));

        Document document = parser.process(definition, configuration);

        assertEquals("refund please . now", document.getText());
        List<SubModelLabel> labels = document.findAll(SubModelLabel.class);
        assertEquals(1, labels.size());
        assertEquals("m1", labels.get(0).getModelId());
        assertEquals(Map.of("billing", 0.75, "other", 0.25), labels.get(0).getCategoriesScores());
        // Each sub-model label spans the whole text.
        assertEquals(document.getText().length(), labels.get(0).getEnd());

        // Without a sub-model results map, the ensemble parser throws SdkException.
        assertThrows(SdkException.class, () -> parser.process(new DocumentDefinition("x.csv", "a,b", null), configuration));
    }
}
