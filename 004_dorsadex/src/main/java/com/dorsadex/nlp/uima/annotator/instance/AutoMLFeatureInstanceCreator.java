/*
 * Contract for building instances from one document per call.
 */
package com.dorsadex.nlp.uima.annotator.instance;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

public interface AutoMLFeatureInstanceCreator {
    void create(Document document);
}
