/*
 * Declares the lifecycle of a feature extraction executor. It is initialised once with extractors,
 * a cache builder and an element class, and then for each document is given startDocument,
 * extractFeatures calls that hand per-element results to a consumer, and endDocument. Finally,
 * destroy releases it.
 */
package com.dorsadex.nlp.uima.feature.executor;

import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface AutoMLFeatureExtractionExecutor {
    void init(List<? extends FeatureExtractor> extractors, CacheBuilder cacheBuilder, Class<? extends Element> elementClass);

    void startDocument(Document document, Class<? extends Element> elementClass);

    void extractFeatures(Document document, Collection<? extends Element> elements, Consumer<AutoMLFocusFeatures> consumer);

    void endDocument(Document document);

    void destroy();
}
