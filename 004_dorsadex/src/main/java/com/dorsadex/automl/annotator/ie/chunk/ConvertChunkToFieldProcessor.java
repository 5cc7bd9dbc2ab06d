/*
 * Turns every Chunk annotation found in a document into a Field annotation on that same document,
 * covering the same begin and end offsets. Each field takes the chunk type as its name, the chunk
 * text as its value and the chunk score as its score. It also gets HTML-style attributes: a class,
 * an inline border style, and string copies of score, begin, end and the chunk's data value.
 */
package com.dorsadex.automl.annotator.ie.chunk;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Field;

public class ConvertChunkToFieldProcessor implements AutoMLProcessor {
    /**
     * Joined with MACHINE_EXTRACTION_TAG through CHAR_DELIMITER, so the class attribute holds both
     * tokens as one space-separated value.
     */
    private static final String EXTRACTION_TAG = "extraction-tag";
    private static final String MACHINE_EXTRACTION_TAG = "ml-tag";
    /**
     * Written verbatim as an inline CSS style attribute on every field this processor creates.
     */
    private static final String BORDER_STYLE = "border: 2px solid rgb(125, 157, 1);";
    private static final String CHAR_DELIMITER = " ";

    @Override
    public void process(Document document) {
        // The new fields are added to the same document the chunks are read from, and the chunks
        // themselves are left in place.
        document.findAll(Chunk.class)
                .forEach(chunk -> {
                    int begin = chunk.getBegin();
                    int end = chunk.getEnd();
                    // The score goes onto the field twice: once as the numeric score and once as a
                    // string attribute built with Double.toString, so 0.5 becomes "0.5".
                    double confidenceLevel = chunk.getScore();
                    Field.Descriptor fieldDescriptor = Field.descriptor()
                            .setName(chunk.getChunkType())
                            .setBegin(begin)
                            .setEnd(end)
                            .setValue(chunk.getText())
                            .setScore(confidenceLevel)
                            .setAttribute("class", String.join(CHAR_DELIMITER, EXTRACTION_TAG, MACHINE_EXTRACTION_TAG))
                            .setAttribute("style", BORDER_STYLE)
                            .setAttribute("score", Double.toString(confidenceLevel))
                            .setAttribute("begin", Integer.toString(begin))
                            .setAttribute("end", Integer.toString(end))
                            .setAttribute("data-value", chunk.getDataValue() != null ? chunk.getDataValue() : "");
                    // Each chunk produces exactly one field, and a chunk with a null data value
                    // gets an empty data-value attribute.
                    document.add(fieldDescriptor);
                });
    }

    private static Field.Descriptor toDescriptor(Chunk chunk) {
        int begin = chunk.getBegin();
        int end = chunk.getEnd();
        double confidenceLevel = chunk.getScore();
        return Field.descriptor()
                .setName(chunk.getChunkType())
                .setBegin(begin)
                .setEnd(end)
                .setValue(chunk.getText())
                .setScore(confidenceLevel)
                .setAttribute("class", String.join(CHAR_DELIMITER, EXTRACTION_TAG, MACHINE_EXTRACTION_TAG))
                .setAttribute("style", BORDER_STYLE)
                .setAttribute("score", Double.toString(confidenceLevel))
                .setAttribute("begin", Integer.toString(begin))
                .setAttribute("end", Integer.toString(end))
                .setAttribute("data-value", chunk.getDataValue() != null ? chunk.getDataValue() : "");
    }
}
