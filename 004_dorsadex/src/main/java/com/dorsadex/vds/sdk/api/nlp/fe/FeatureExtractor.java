/*
 * Turns one focus element of type T, read in its document, into a collection of features.
 */
package com.dorsadex.vds.sdk.api.nlp.fe;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;

/**
 * Extracts features of a focus element.
 */
public interface FeatureExtractor<T extends Element> {

    Collection<Feature> extract(Document document, T element);
}
