/*
 * Tests two display steps on one short text. In the first, a scored chunk is turned into a Field
 * and rendered as inline tagged HTML. In the second, existing tags are restyled by
 * ColoringExtractedTagProcessor. Each test builds its own document from descriptors, so the two
 * share only the text.
 */
package com.dorsadex.automl.annotator.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.automl.annotator.ColoringExtractedTagProcessor;
import com.dorsadex.automl.annotator.ie.chunk.ConvertChunkToFieldProcessor;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Extracted chunks become display fields, rendered into tagged HTML, and extraction tags are styled.
 */
class FieldOutputJobTest {

    private static final String TEXT = "Total due: 12.50 USD";

    @Test
    void chunksBecomeFieldsAndTaggedHtml() {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        // The chunk spans "12.50" at offsets 11 to 16, while its data value "12.5" differs, so the
        // assertions can tell the field text from the data value.
        descriptors.add(Chunk.descriptor().setChunkType("total").setScore(0.75).setDataValue("12.5")
                .setBegin(TEXT.indexOf("12")).setEnd(TEXT.indexOf(" USD")));
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("d").text(TEXT).descriptors(descriptors).build();

        new IeDocumentModeProcessor().process(document);
        new ConvertChunkToFieldProcessor().process(document);

        // Exactly one chunk was converted, so the first Field is that chunk's.
        Field field = document.findAll(Field.class).get(0);
        assertEquals("total", field.getName());
        // The field value is the covered text; the data value survives only as an attribute.
        assertEquals("12.50", field.getValue());
        assertEquals("extraction-tag ml-tag", field.getAttributes().get("class"));
        assertEquals("12.5", field.getAttributes().get("data-value"));

        String html = new BaseIeXmlOutputProcessor().process(document);

        // The tag wraps exactly offsets 11 to 16, so the text before and after it is left as it
        // was.
        assertTrue(html.startsWith("Total due: <total"), html);
        assertTrue(html.contains("data-value=\"12.5\""), html);
        assertTrue(html.endsWith(">12.50</total> USD"), html);
    }

    @Test
    void extractionTagsAreRestyledAndPlainTagsKept() {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        // Offsets 11 to 16 again cover "12.50". The p tag below covers the whole text and carries
        // no extraction class.
        descriptors.add(Tag.descriptor().setName("total").setAttribute("class", "extraction-tag").setAttribute("tabnumber", "3")
                .setBegin(11).setEnd(16));
        descriptors.add(Tag.descriptor().setName("p").setBegin(0).setEnd(TEXT.length()));
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("d").text(TEXT).descriptors(descriptors).build();

        new ColoringExtractedTagProcessor().process(document);

        List<Tag> tags = document.findAll(Tag.class);
        // Restyling changes attributes only; no tag is added or removed.
        assertEquals(2, tags.size());
        Tag total = tags.stream().filter(t -> t.getName().equals("total")).findFirst().get();
        assertTrue(total.getAttributes().get("style").contains("background-color"), total.getAttributes().toString());
        assertTrue(total.getAttributes().get("style").contains("dashed"), total.getAttributes().toString());
        // The class attribute is kept as it was; only a style is added.
        assertEquals("extraction-tag", total.getAttributes().get("class"));
    }
}
