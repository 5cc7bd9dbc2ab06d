/*
 * Finds time ranges in a document's text and returns each one as an element holding its text and
 * start and end offsets. onInit builds a chunker pipeline once, and findNERs runs it over each
 * document's text. In that pipeline, regex chunkers first tag numbers, colons, AM/PM, "open",
 * range words and two fixed forms, and a graph-expression chunker then joins those tags into
 * "TimeRange" chunks. onInit must run before findNERs, because the chunker field is set only
 * there.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.valnetra.gexp.chunker.Chunk;
import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;
import com.valnetra.gexp.chunker.common.GraphExpChunker;
import com.valnetra.gexp.graph.matcher.GraphRegExp;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.opt;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.or;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.seq;

/**
 * NER for searching time range patterns in the document text.
 *
 */
public class TimeRangeNerAnnotator extends BaseNerAnnotator {
	/**
	 * Chunk type that the final graph chunker produces, and the only type read back from the
	 * chunked text.
	 */
	private static final String RETRIEVE_LABEL = "TimeRange";

	private transient Chunker chunker;

	public TimeRangeNerAnnotator(String type) {
		super(type);
	}

	@OnInit
	public void onInit() {
		chunker = createChunker();
	}

	protected List<ElementDTO> findNERs(Document document) {
		String text = document.getText();
		// StringUtils.isBlank is also true for null, so a null, empty or whitespace-only text
		// skips chunking and yields no elements.
		if (StringUtils.isBlank(text)) {
			return Collections.emptyList();
		} else {
			// Each TimeRange chunk becomes one element from its content and offsets, in the order
			// chunksByTypeOrdered returns them.
			return chunkTimeRanges(text)
					.map(chunk -> new ElementDTO(chunk.getContent(), chunk.start, chunk.end))
					.collect(Collectors.toList());
		}
	}

	private Stream<Chunk> chunkTimeRanges(String text) {
		return chunkText(text).chunksByTypeOrdered(RETRIEVE_LABEL);
	}

	private TextWithChunks chunkText(String text) {
		// A new TextWithChunks is made on each call, so chunks from one document never carry into
		// the next.
		TextWithChunks textChunks = new TextWithChunks(text);
		Chunkers.execute(chunker, textChunks);
		return textChunks;
	}

	private static Chunker createChunker() {
		// Each matcher refers to a chunk type by name, and that name must equal the label of a
		// regexp chunker in the pipeline below, or the graph pattern can never match it.
		final GraphRegExp.Matcher mNumber = GraphExpChunker.match("Number");
		final GraphRegExp.Matcher mMark = GraphExpChunker.match("Mark");
		final GraphRegExp.Matcher mMeridies = GraphExpChunker.match("AmPm");
		final GraphRegExp.Matcher mOpen = GraphExpChunker.match("Open");
		final GraphRegExp.Matcher mTo = GraphExpChunker.match("To");
		final GraphRegExp.Matcher mGtcRange = GraphExpChunker.match("GtcRange");
		final GraphRegExp.Matcher m24Hours = GraphExpChunker.match("24Hours");

		// The regex chunkers come before the graph chunker because it matches their output. A
		// range is either a start of H:MM with optional AM/PM, or "Open", then a range word or
		// hyphen, then H:MM with optional AM/PM. For example, "9:30 am - 5:00 pm" is tagged Number
		// Mark Number AmPm To Number Mark Number AmPm. A range can also be one GtcRange chunk,
		// which is two "yyyy-mm-dd hh:mm:ss" stamps and two integers separated by semicolons, or
		// one "24 hours" chunk.
		return Chunkers.pipeline(
				Chunkers.regexp("Number", "\\d{1,2}"),
				Chunkers.regexp("Mark", "[:]"),
				Chunkers.regexp("AmPm", "AM|PM|am|pm"),
				Chunkers.regexp("Open", "[oO]pen"),
				Chunkers.regexp("To", "Until|until|UNTIL|To|to|TO|[\\-]"),
				Chunkers.regexp("GtcRange", "\\d{4}-\\d{2}-\\d{2}\\s*\\d{2}:\\d{2}:\\d{2};\\d{4}-\\d{2}-\\d{2}\\s*\\d{2}:\\d{2}:\\d{2};\\d+;\\d+"),
				Chunkers.regexp("24Hours","24 [hH]ours"),
				new GraphExpChunker(RETRIEVE_LABEL,
						or(
								seq(
										or(
												seq(
														mNumber, mMark, mNumber, opt(mMeridies)),
												seq(
														mOpen)
										),
										mTo,
										mNumber, mMark, mNumber, opt(mMeridies)),
								seq(mGtcRange),
								seq(m24Hours)
						)
				).setDebugString(false)
		);
	}
}
