package com.dorsadex.nlp.uima.fe.token;

import com.google.common.collect.TreeMultimap;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * {@link FeatureName}: <b>SVInNer</b>
 * <p>
 * {@link Element#getText() Text} in specified {@link Element}s will produce features from ALL {@link NamedEntity#getType()
 * types} of the {@link NamedEntity}s with the same (case insensitive, trimmed) {@link Element#getText() text}.
 * <p>
 * E.g. an element "Camelot" with named entities "Camelot" of types LOC and ORG in the document will produce
 * "SVInNer_LOC" and "SVInNer_ORG" features.
 */
@FeatureName("SVInNer")
@DependsOn(NamedEntity.class)
public class StringValueInNerTypeFE<T extends Element> implements FeatureExtractor<T> {
	public static final String FEATURE_NAME = "SVInNer";

	/**
	 * Per-document cache, filled in onDocumentStart and emptied in onDocumentComplete.
	 */
	private transient Map<T, List<Feature>> focusedElementsFeatures;

	@OnInit
	public void onInit() {
		focusedElementsFeatures = new HashMap<>();
	}

	@OnDocumentStart
	public void onDocumentStart(Document document, Class<T> focusClass) {
		// TreeMultimap keeps each text's types sorted and unique. Several "Camelot" LOC entities
		// still give one SVInNer_LOC, and features come out in alphabetical type order.
		final TreeMultimap<String, String> normalizedTextToNerTypes = TreeMultimap.create();
		document.findAll(NamedEntity.class).forEach(ne -> {
			// Entity and element texts must go through the same normalizeText, or case and
			// whitespace differences would stop matches.
			normalizedTextToNerTypes.put(normalizeText(ne.getText()), ne.getType());
		});
		document.findAll(focusClass).forEach(el -> {
			final Collection<String> nerTypes = normalizedTextToNerTypes.get(normalizeText(el.getText()));
			final List<Feature> features = nerTypes.stream()
					.map(nerType -> new Feature(toFeatureName(nerType), 1.0))
					.collect(Collectors.toList());
			// Elements whose text matches no entity are stored with an empty list.
			focusedElementsFeatures.put(el, features);
		});
	}

	@Override
	public Collection<Feature> extract(final Document document, final T element) {
		// Elements not found at document start get no features rather than an error.
		return focusedElementsFeatures.getOrDefault(element, Collections.emptyList());
	}

	@OnDocumentComplete
	public void onDocumentComplete() {
		// Clearing stops one document's elements and features carrying into the next and frees
		// them between documents.
		this.focusedElementsFeatures.clear();
	}

	private static String normalizeText(final String text) {
		return text.trim().toLowerCase();
	}

	private static String toFeatureName(final String nerType) {
		return FEATURE_NAME + '_' + nerType;
	}
}
