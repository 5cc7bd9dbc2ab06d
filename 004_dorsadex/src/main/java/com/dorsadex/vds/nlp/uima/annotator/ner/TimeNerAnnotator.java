/*
 * Finds clock times by running a chunker pipeline over the whole document text. Regex chunkers
 * first tag one- or two-digit numbers, colons and AM/PM markers, then a graph-expression chunker
 * combines them into Time chunks. Each Time chunk becomes an ElementDTO whose offsets come
 * straight from the chunk, since the chunked text is the full document text. onInit must run
 * before findNERs to build the chunker.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.valnetra.gexp.chunker.Chunk;
import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;
import com.valnetra.gexp.chunker.common.GraphExpChunker;
import com.valnetra.gexp.graph.matcher.GraphRegExp;
import com.valnetra.gexp.graph.matcher.GraphRegExpMatchers;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class TimeNerAnnotator extends BaseNerAnnotator {

    private static final String RETRIEVE_LABEL = "Time";

    //not serialized; rebuilt in onInit
    private transient Chunker chunker;

    public TimeNerAnnotator(final String mentionType) {
        super(mentionType);
    }

    @OnInit
    public void onInit() {
        this.chunker = createChunker();
    }

    @Override
    protected List<ElementDTO> findNERs(final Document document) {
        final String sourceText = document.getText();
        // Blank text short-circuits to an empty list without invoking the chunker.
        if (StringUtils.isBlank(sourceText)) {
            return Collections.emptyList();
        }
        return findTimeChunks(sourceText).map(chunk -> new ElementDTO(chunk.getContent(), chunk.start, chunk.end))
                .collect(Collectors.toList());
    }

    private Stream<Chunk> findTimeChunks(final String input) {
        // Only chunks labelled Time are returned; the intermediate Number, Mark and AmPm chunks
        // are left out.
        return chunkText(input).chunksByTypeOrdered(RETRIEVE_LABEL);
    }

    private TextWithChunks chunkText(final String input) {
        final TextWithChunks text = new TextWithChunks(input);
        // The chunker records its chunks on the TextWithChunks object, which is why that same
        // object is returned.
        Chunkers.execute(chunker, text);
        return text;
    }

    private static Chunker createChunker() {
        final GraphRegExp.Matcher number = GraphExpChunker.match("Number");
        final GraphRegExp.Matcher mark = GraphExpChunker.match("Mark");
        final GraphRegExp.Matcher amPm = GraphExpChunker.match("AmPm");
        // Example: "9:45" is tagged Number, Mark, Number and combined into one Time chunk; the
        // AmPm pattern accepts only all-upper or all-lower forms such as "PM" or "pm", not "Pm".
        return Chunkers.pipeline(
                // start with simple chunks
                Chunkers.regexp("Number", "\\d{1,2}"),
                Chunkers.regexp("Mark", "[:]"),
                Chunkers.regexp("AmPm", "AM|PM|am|pm"),
                // then aggregate them to build a time entity
                new GraphExpChunker(RETRIEVE_LABEL, GraphRegExpMatchers.seq(
                        number,
                        mark,
                        number,
                        GraphRegExpMatchers.opt(amPm)), new String[0]).setDebugString(false));
    }
}
