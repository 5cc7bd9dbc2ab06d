/*
 * Emits the column index of each cell covering an element as a feature with weight 1.0, for
 * example "ColumnNumberFE=2" for column index 2. Cell lookup, caching and clearing come from
 * BaseCellPositionFE.
 */
package com.dorsadex.vds.nlp.uima.fe;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import org.apache.commons.lang3.StringUtils;

/**
 * Feature extractor that extracts cell column index.
 *
 */
@FeatureName(CellColumnPositionFE.FEATURE_NAME)
public class CellColumnPositionFE<T extends Element> extends BaseCellPositionFE<T> {
	public static final String FEATURE_NAME = "ColumnNumberFE";

	@Override
	protected Feature createFeature(Cell cell) {
		String featureText = StringUtils.join(FEATURE_NAME, FEATURE_VALUE_DELIMITER, Integer.toString(cell.getColumnIndex()));
		return new Feature(featureText, 1.0);
	}
}
