package com.dorsadex.automl.util;

import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This is util class which may be used to test feature extractor outside the pipeline.
 */
public class FeatureExtractorTestRunner {

    private FeatureExtractorTestRunner() {}

    /**
     * Extracts and returns features from document.
     *
     * @param document       document to extract features from
     * @param featureExtractor  extractor which processes document
     * @param coverType         type of elements to extract features for
     * @return collection of features
     */
    public static Collection<Feature> extractFeatures(Document document, FeatureExtractor featureExtractor,
                                                      Class<? extends Element> coverType) {
        LifecycleEventExecutor lifecycleEventExecutor = LifecycleEventExecutor.getInstance();
        DefaultCacheBuilder defaultCacheBuilder = new DefaultCacheBuilder();
        // Init gets an empty parameter map, so the extractor sees no configuration values.
        lifecycleEventExecutor.executeInit(featureExtractor, new HashMap<>(), defaultCacheBuilder, coverType);
        // Indexes declared on the extractor class are registered for coverType. They are then
        // installed on the document, which must be an AutoMLDocument or the cast throws
        // ClassCastException.
        defaultCacheBuilder.addIndexData(lifecycleEventExecutor.findIndexes(featureExtractor.getClass()), coverType);
        ((AutoMLDocument) document).initializeCache(defaultCacheBuilder.getIndexes());
        // Document start runs only after the indexes are installed on the document, so the
        // extractor can use them from here on.
        lifecycleEventExecutor.executeOnDocumentStart(featureExtractor, document, coverType);
        List<Feature> result = new ArrayList<>();
        Collection<? extends Element> cover = document.findAll(coverType);
        // Each coverType element adds its features. An empty cover gives an empty list, but the
        // lifecycle still completes.
        cover.forEach(c -> result.addAll(featureExtractor.extract(document, c)));
        // If extract throws, neither completion nor destroy is called.
        lifecycleEventExecutor.executeOnDocumentComplete(featureExtractor, document, coverType);
        lifecycleEventExecutor.executeDestroy(featureExtractor, document, coverType);
        return result;
    }
}
