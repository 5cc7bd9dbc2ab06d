/*
 * Adds automatic labels for single-value company-name and full-address fields by searching the
 * document text for further occurrences of each manually labeled chunk. The document text and each
 * chunk text are normalized the same way: optional lowercasing, whitespace collapsed to single
 * spaces, and ASCII punctuation removed. Matches are found with FuzzySearch in the normalized text
 * and mapped back to original offsets by RestorePositionUtils, using the removed-character ranges
 * recorded by normalizeTextWithPositions. Matches that equal a manual label span, or that do not
 * begin and end on token boundaries, are dropped. Each remaining match is added twice, as an
 * AutoTaggedChunk and as a plain Chunk, carrying the source chunk's type and data value.
 */
package com.dorsadex.vds.nlp.uima.annotator;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;
import com.dorsadex.automl.autotagging.FuzzySearch;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.AutoTaggedChunk;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.nlp.uima.utils.RestorePositionUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@Api
@Experimental
@DependsOn(Token.class)
@Produces({AutoTaggedChunk.class, Chunk.class})
public class AutoTaggingAnnotator implements Annotator<Document> {

	// Only these types qualify, and findSupportedFieldCodes also excludes multi-value fields.
	private static final Set<FieldType> SUPPORTED_FIELD_TYPES = ImmutableSet.of(
			FieldType.COMPANY_NAME,
			FieldType.FULL_ADDRESS
	);

	private static final Pattern SINGLE_SPACE_PATTERN = Pattern.compile("\\s");
	// Matches runs of two or more whitespace characters. Such a run collapses to one space, and
	// its later characters are recorded as removed.
	private static final Pattern MULTIPLE_SPACE_PATTERN = Pattern.compile("\\s{2,}");
	// Each ASCII punctuation character is removed from the text entirely.
	private static final Pattern PUNCTUATION_PATTERN = Pattern.compile("[!\"#$%&'()*+,\\-./:;<=>?\\[\\]^_`{|}~]");
	private static final String SPACE_REPLACEMENT = " ";
	private static final String PUNCT_REPLACEMENT = "";

	// Normalized chunk texts shorter than this are always searched exactly, even when fuzzy
	// matching is enabled.
	private static final int MIN_COUNT_SYMBOLS_TO_FUZZY_SEARCH = 5;
	// The allowed edit distance is the ceiling of 5% of the chunk length. For example, 30
	// characters give 1.5, rounded up to 2, and 5 characters give 0.25, rounded up to 1.
	private static final double DISTANCE_PERCENTAGE = 0.05;

	// With the no-argument constructor, matching is case-sensitive and exact.
	private boolean caseSensitive = true;
	private boolean exactMatch = true;

	public AutoTaggingAnnotator() {
	}

	public AutoTaggingAnnotator(boolean caseSensitive, boolean exactMatch) {
		this.caseSensitive = caseSensitive;
		this.exactMatch = exactMatch;
	}

	public void process(Document doc) {
		// The document must be an AutoMLIeDocument; any other Document causes a
		// ClassCastException.
		AutoMLIeDocument document = (AutoMLIeDocument) doc;

		// Detect auto-taggable fields
		Set<String> fieldCodes = findSupportedFieldCodes(document.getFieldsInfo());
		if (fieldCodes.isEmpty()) {
			return;
		}

		// Collect human-labeled chunks
		List<Chunk> manualLabeledChunks = document.findAll(Chunk.class).stream()
				.filter(it -> fieldCodes.contains(it.getChunkType()))
				.collect(Collectors.toList());
		// Spans that already carry a manual label are collected here so that a chunk does not
		// re-label its own position or another manual span.
		Set<Position> manualLabeledPostions = manualLabeledChunks.stream()
				.map(it -> new Position(it.getBegin(), it.getEnd()))
				.collect(Collectors.toSet());

		TextWithReplacementPositions normalizedTextWithPositions = normalizeTextWithPositions(document.getText());
		String normalizedText = normalizedTextWithPositions.normalizedText;
		RangeSet<Integer> replacementPositions = normalizedTextWithPositions.replacementPositions;

		// Chunks are collected before any are added, so the chunks created here are not searched
		// again in the same call.
		manualLabeledChunks.forEach(chunk -> {
			String chunkText = applyCaseSensitivity(chunk.getText());
			chunkText = normalizeText(chunkText);
			int distance = getFuzzyMatchTolerance(chunkText);
			List<Position> positions = FuzzySearch.findNearMatches(chunkText, normalizedText, distance)
					.stream()
					.map(it -> new Position(it.getStart(), it.getEnd()))
					.collect(Collectors.toList());

			// The match offsets refer to the normalized text. They must be translated back using
			// the recorded ranges before they can be checked against tokens or stored.
			List<Position> autoLabeledPositions = RestorePositionUtils.restorePositions(replacementPositions, positions);

			List<Position> filteredAutoLabeledPositions = autoLabeledPositions.stream()
					.filter(position -> {
						Position p = new Position(position.getBegin(), position.getEnd());
						return !manualLabeledPostions.contains(p) && isTokenAligned(document, p);
					})
					.collect(Collectors.toList());

			// Add filtered auto-labels to document
			filteredAutoLabeledPositions
					.forEach(position -> {
						AutoTaggedChunk.Descriptor autoTaggedChunk = AutoTaggedChunk.descriptor()
								.setChunkType(chunk.getChunkType())
								.setBegin(position.getBegin())
								.setEnd(position.getEnd())
								.setDataValue(chunk.getDataValue());
						document.add(autoTaggedChunk);

						// Also add a plain chunk at the same position
						Chunk.Descriptor mockChunk = Chunk.descriptor()
								.setChunkType(chunk.getChunkType())
								.setBegin(position.getBegin())
								.setEnd(position.getEnd())
								.setDataValue(chunk.getDataValue());
						document.add(mockChunk);
					});
		});
	}

	private static Set<String> findSupportedFieldCodes(Collection<FieldInfo> fieldsInfo) {
		return fieldsInfo.stream()
				.filter(it -> !it.isMultiValue() && SUPPORTED_FIELD_TYPES.contains(it.getType()))
				.map(FieldInfo::getCode)
				.collect(Collectors.toSet());
	}

	private static class TextWithReplacementPositions {
		private String normalizedText;
		private RangeSet<Integer> replacementPositions;

		public TextWithReplacementPositions(String normalizedText, RangeSet<Integer> replacementPositions) {
			this.normalizedText = normalizedText;
			this.replacementPositions = replacementPositions;
		}
	}

	// normalize text and return positions of symbols, which was replaced
	public TextWithReplacementPositions normalizeTextWithPositions(String text) {
		RangeSet<Integer> replacementPositions = TreeRangeSet.create();

		Matcher multipleSpace = MULTIPLE_SPACE_PATTERN.matcher(text);
		while (multipleSpace.find()) {
			replacementPositions.add(Range.closed(multipleSpace.start() + 1, multipleSpace.end()));
		}
		Matcher punct = PUNCTUATION_PATTERN.matcher(text);
		while (punct.find()) {
			replacementPositions.add(Range.closed(punct.start(), punct.end()));
		}
		String normalizedText = normalizeText(text);

		return new TextWithReplacementPositions(normalizedText, replacementPositions);
	}

	// Punctuation is removed last, so "a - b" becomes "a  b" with two spaces. This matches the
	// ranges recorded from the original text, where the whitespace runs on either side of the dash
	// are each a single character.
	private String normalizeText(String text) {
		text = applyCaseSensitivity(text);
		// 1) Replace single spaces with SPACE_REPLACEMENT
		String singleSpaceNormalized = SINGLE_SPACE_PATTERN.matcher(text).replaceAll(SPACE_REPLACEMENT);
		// 2) Replace multiple spaces with one SPACE_REPLACEMENT
		String multipleSpaceReplaced = MULTIPLE_SPACE_PATTERN.matcher(singleSpaceNormalized).replaceAll(SPACE_REPLACEMENT);
		// 3) Remove punctuation
		return PUNCTUATION_PATTERN.matcher(multipleSpaceReplaced).replaceAll(PUNCT_REPLACEMENT);
	}

	// Returns 0 in exact mode or for texts under five characters. Otherwise it returns the ceiling
	// of 5% of the length, so a 20-character text gets a distance of 1.
	private int getFuzzyMatchTolerance(String text) {
		int result;
		if (exactMatch) {
			result = 0;
		} else {
			if (text.length() < MIN_COUNT_SYMBOLS_TO_FUZZY_SEARCH) {
				// less than a specified number of ch >> maximum exact search
				result = 0;
			} else {
				result = (int) Math.ceil(text.length() * DISTANCE_PERCENTAGE);
			}
		}
		return result;
	}

	// A span is accepted only if the tokens it covers exist, the first covered token begins at the
	// span's begin, and the last covered token ends at the span's end. A span that cuts through a
	// word covers no token at that edge, so it fails.
	private static boolean isTokenAligned(Document document, Position position) {
		List<Token> tokens = document.findCovered(Token.class, position.getBegin(), position.getEnd());

		int tokenAlignmentCount = tokens.size();
		if (tokenAlignmentCount == 0) {
			return false;
		}

		int left = tokens.get(0).getBegin();
		int right = (tokenAlignmentCount == 1) ? tokens.get(0).getEnd()
				: tokens.get(tokenAlignmentCount - 1).getEnd();
		return (position.getBegin() == left) && (position.getEnd() == right);

	}

	private String applyCaseSensitivity(String text) {
		if (caseSensitive) {
			return text;
		} else {
			// toLowerCase uses the default locale, and the chunk text and the document text go
			// through the same call.
			return text.toLowerCase();
		}
	}

}
