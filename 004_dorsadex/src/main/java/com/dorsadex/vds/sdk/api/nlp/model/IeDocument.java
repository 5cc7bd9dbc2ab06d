package com.dorsadex.vds.sdk.api.nlp.model;

import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.util.Collection;

/**
 * A document whose fields are extracted.
 */
public interface IeDocument extends Document {

    /**
     * @return the fields to extract, never null
     */
    Collection<FieldInfo> getFieldsInfo();
}
