/*
 * Emits the row index of each cell covering an element as a feature with weight 1.0, such as
 * "CellRowNum=0". Cell lookup, per-document caching and clearing come from BaseCellPositionFE.
 */
package com.dorsadex.vds.nlp.uima.fe;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import org.apache.commons.lang3.StringUtils;

/**
 * Feature extractor that extracts cell row number.
 *
 */
@FeatureName(CellRowPositionFE.FEATURE_NAME)
public class CellRowPositionFE<T extends Element> extends BaseCellPositionFE<T> {
	public static final String FEATURE_NAME = "CellRowNum";

	@Override
	protected Feature createFeature(Cell cell) {
		String featureText = StringUtils.join(FEATURE_NAME, FEATURE_VALUE_DELIMITER, Integer.toString(cell.getRowIndex()));
		return new Feature(featureText, 1.0);
	}
}
