/*
 * A Feature with only a name and a value, used for the features in unified JSON lines.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

/**
 * A feature as written in unified feature files: a plain name and value.
 */
public class UnifiedFeature extends Feature {

    private static final long serialVersionUID = 1L;

    /**
     * For Gson, which fills the fields afterwards.
     */
    public UnifiedFeature() {
        super(null, 0);
    }

    public UnifiedFeature(Feature feature) {
        // Copies only the name and the value.
        super(feature.getName(), feature.getValue());
    }
}
