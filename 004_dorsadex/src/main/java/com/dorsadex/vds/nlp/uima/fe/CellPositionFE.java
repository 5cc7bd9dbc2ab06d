/*
 * Gives each element one "cellPos=<column index>" feature, with weight 1.0, for every table cell
 * that covers it. init registers a covering index and creates the map, and onDocumentStart
 * computes features for all covered elements of the document at once. extract looks those features
 * up, and onDocumentComplete empties the map for the next document. Unlike BaseCellPositionFE, it
 * also stores elements whose cell list is empty.
 */
package com.dorsadex.vds.nlp.uima.fe;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/** Extracts cell column position info. */
@Deprecated
@DependsOn({Cell.class, Token.class})
@FeatureName(CellPositionFE.FEATURE_NAME)
public class CellPositionFE<T extends Element> implements FeatureExtractor<T> {
	public static final String FEATURE_NAME = "cellPos";

	// Filled per document by onDocumentStart; elements missing from it get an empty list from
	// extract.
	private transient Map<Element, Collection<Feature>> featuresMap;

	@OnInit
	public void init(CacheBuilder cacheBuilder, Class<T> annotationType) {
		cacheBuilder.covering(annotationType, Cell.class);
		featuresMap = new HashMap<>();
	}

	@OnDocumentStart
	public void onDocumentStart(Document document, Class<T> annotationType) {
		Map<T, Collection<Cell>> cellsByElement = document.findAllCovering(annotationType, Cell.class);
		// An element with no cells is stored with an empty list, which extract returns just as it
		// would for a missing key.
		for (Map.Entry<T, Collection<Cell>> entry : cellsByElement.entrySet()) {
			final List<Feature> features = entry.getValue().stream()
					.map(this::createPositionFeature)
					.collect(Collectors.toList());
			featuresMap.put(entry.getKey(), features);
		}
	}

	@Override
	public Collection<Feature> extract(Document document, T element) {
		return featuresMap.getOrDefault(element, Collections.emptyList());
	}

	@OnDocumentComplete
	public void onDocumentComplete() {
		// Clearing here stops elements of one document from keeping features into the next.
		featuresMap.clear();
	}

	private Feature createPositionFeature(final Cell cell) {
		// A cell at column index 4 gives "cellPos=4".
		String featureText = StringUtils.join(FEATURE_NAME, "=", Integer.toString(cell.getColumnIndex()));
		return new Feature(featureText, 1.0);
	}
}
