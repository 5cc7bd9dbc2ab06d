package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.List;

/**
 * A document that is classified.
 */
public interface ClassificationDocument extends Document {

    /**
     * @return every predicted label, highest score first
     */
    List<Label> findLabels();
}
