/*
 * Base for feature extractors that describe the table cells covering an element. init registers a
 * covering index from the annotation type to Cell and creates the map. onDocumentStart fills the
 * map with one feature per covering cell through createFeature, extract reads from it, and
 * onDocumentComplete clears it. These hooks must run in that order for each document, because
 * extract only sees what onDocumentStart stored.
 */
package com.dorsadex.vds.nlp.uima.fe;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Base class for {@link FeatureExtractor}s extracting some information about cell position.
 *
 */
public abstract class BaseCellPositionFE<T extends Element> implements FeatureExtractor<T> {
	/**
	 * Separates a feature name from its value, as in "CellRowNum=3".
	 */
	public static final String FEATURE_VALUE_DELIMITER = "=";

	/**
	 * Per-document cache keyed by element, holding only elements covered by at least one cell.
	 */
	private transient Map<Element, Collection<Feature>> featuresMap;

	@OnInit
	public void init(CacheBuilder cacheBuilder, Class<T> annotationType) {
		cacheBuilder.covering(annotationType, Cell.class);
		featuresMap = new HashMap<>();
	}

	@OnDocumentStart
	public void onDocumentStart(Document document, Class<T> annotationType) {
		Map<T, Collection<Cell>> cellsByElement = document.findAllCovering(annotationType, Cell.class);
		for (Map.Entry<T, Collection<Cell>> entry : cellsByElement.entrySet()) {
			// Elements with no covering cell are not stored, so extract falls back to the empty
			// list for them.
			if (!entry.getValue().isEmpty()) {
				final List<Feature> features = entry.getValue().stream()
						.map(this::createFeature)
						.collect(Collectors.toList());
				featuresMap.put(entry.getKey(), features);
			}
		}
	}

	@Override
	public Collection<Feature> extract(Document document, T element) {
		return featuresMap.getOrDefault(element, Collections.emptyList());
	}

	@OnDocumentComplete
	public void onDocumentComplete() {
		featuresMap.clear();
	}

	protected abstract Feature createFeature(Cell cell);
}
