/*
 * Describes where an element sits in a table, computing everything on demand in extract and
 * keeping no per-document state. For an element inside a cell, it emits the column index of each
 * covering cell. For each covering row, it then emits the shape of the first token that follows
 * the first covering cell in that row, and the row's cell count. Elements outside any cell get no
 * features. onInit registers covered lookups among the element type, Cell and Row, and @Indexes
 * declares the indexes among Cell, Row and Token.
 */
package com.dorsadex.vds.nlp.uima.fe;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Index;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.IndexType;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Indexes;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * FE for determining values position in tables.
 *
 */
@DependsOn({Cell.class, Row.class, Token.class})
@Indexes({
		@Index(covering = Cell.class, covered = Token.class, type = IndexType.BIDIRECTIONAL),
		@Index(covering = Row.class, covered = Token.class, type = IndexType.COVERING),
		@Index(covering = Row.class, covered = Cell.class, type = IndexType.COVERED)
})
@FeatureName(CellPositionInTableFE.FEATURE_NAME)
public class CellPositionInTableFE<T extends Element> implements FeatureExtractor<T> {
	// Name of the extractor itself; the emitted features use the three prefixes below instead.
	public static final String FEATURE_NAME = "TP";
	public static final String FEATURE_NEXT_TOKEN = "next_token_ws";
	public static final String FEATURE_COLUMN_INDEX = "column_index";
	public static final String FEATURE_COLUMN_COUNT = "column_count";

	@OnInit
	public void onInit(CacheBuilder cacheBuilder, Class<T> annotationType) {
		cacheBuilder.covered(annotationType, Cell.class);
		cacheBuilder.covered(annotationType, Row.class);
		cacheBuilder.covered(Cell.class, Row.class);
	}

	@Override
	public Collection<Feature> extract(Document document, T element) {
		List<Feature> features = new ArrayList<>();
		List<Cell> cells = document.findCovering(Cell.class, element);
		// An element outside every cell returns no features here, and its rows are not examined
		// even if a row covers it.
		if (cells.isEmpty()) {
			return features;
		}
		features.addAll(createColumnIndexFeatures(cells));
		for (Row row : document.findCovering(Row.class, element)) {
			// Tokens run from the end of the first covering cell to the end of the row, so only
			// cells.get(0) is used when several cells cover the element. If the first covering
			// cell is last in its row, there may be no tokens and no next-token feature.
			Collection<Token> tokens = document.findCovered(Token.class, cells.get(0).getEnd(), row.getEnd());
			if (!tokens.isEmpty()) {
				Feature feature = new Feature(StringUtils.join(FEATURE_NEXT_TOKEN, "=", normalizeShape(firstTokenText(tokens))), 1.0);
				features.add(feature);
			}
			// Added for every covering row, whether or not a next token was found; a row covering
			// 5 cells gives "column_count=5".
			int columnCount = document.findCovered(Cell.class, row).size();
			Feature columnCountFeature = new Feature(StringUtils.join(FEATURE_COLUMN_COUNT, "=", Integer.toString(columnCount)), 1.0);
			features.add(columnCountFeature);
		}
		return features;
	}

	private static List<Feature> createColumnIndexFeatures(List<Cell> cells) {
		List<Feature> features = new ArrayList<>(cells.size());
		for (Cell cell : cells) {
			Feature feature = new Feature(
					StringUtils.join(FEATURE_COLUMN_INDEX, "=", Integer.toString(cell.getColumnIndex())),
					1.0);
			features.add(feature);
		}
		return features;
	}

	private static String firstTokenText(Collection<Token> tokens) {
		// Takes the first token in the collection's iteration order, or the empty string if there
		// is none.
		return tokens.stream().findFirst().map(Element::getText).orElse(StringUtils.EMPTY);
	}

	private static String normalizeShape(String text) {
		// Maps uppercase ASCII letters to X, lowercase to x and digits to 0, and leaves everything
		// else as it is, so "Ab-12" becomes "Xx-00".
		return RegexpUtils.replaceAll(RegexpUtils.replaceAll(RegexpUtils.replaceAll(text, "[A-Z]", "X"), "[a-z]", "x"), "[0-9]", "0");
	}
}
