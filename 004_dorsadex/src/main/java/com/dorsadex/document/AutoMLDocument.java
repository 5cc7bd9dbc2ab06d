/*
 * Extends the document API with a replaceable mode, which the base store consults to hide or show
 * gold elements, and with cache hooks that implementations may fill or leave empty.
 */
package com.dorsadex.document;

import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.util.Set;

/**
 * A document of the AutoML pipeline, with a mode and an optional query cache.
 */
public interface AutoMLDocument extends Document {

    /**
     * @return the mode, never null
     */
    DocumentMode getMode();

    void setMode(DocumentMode mode);

    /**
     * Prepares caches for the registered indexes; queries give the same answers with or without them.
     */
    void initializeCache(Set indexes);

    /**
     * Drops the caches built for the current document.
     */
    void cleanCache();
}
