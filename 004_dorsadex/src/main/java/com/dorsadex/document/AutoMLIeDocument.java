/*
 * Builds a field-extraction document the same way as the classification one and adds the field
 * information that extraction reads. Elements and span queries come from the shared base store.
 * The builder only gathers values, and build passes them all to the private constructor in one
 * step.
 */
package com.dorsadex.document;

import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A document whose fields are extracted.
 */
public class AutoMLIeDocument extends BaseAutoMLDocument implements IeDocument {

    /**
     * Never null, because a missing collection becomes an empty list. A given collection is kept
     * by reference, so later changes by the caller show through getFieldsInfo.
     */
    private final Collection<FieldInfo> fieldsInfo;

    private AutoMLIeDocument(Builder builder) {
        super(builder.id, builder.text, builder.content, builder.descriptors);
        this.fieldsInfo = builder.fieldsInfo == null ? new ArrayList<>() : builder.fieldsInfo;
    }

    @Override
    public Collection<FieldInfo> getFieldsInfo() {
        return fieldsInfo;
    }

    public static class Builder {
        private String id;
        private String text;
        private String content;
        private List<Element.ElementDescriptor> descriptors;
        private Collection<FieldInfo> fieldsInfo;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder descriptors(List<Element.ElementDescriptor> descriptors) {
            this.descriptors = descriptors;
            return this;
        }

        public Builder fieldsInfo(Collection<FieldInfo> fieldsInfo) {
            this.fieldsInfo = fieldsInfo;
            return this;
        }

        /**
         * Only fieldsInfo is defaulted in this class; the base constructor handles a null text and
         * null descriptors.
         */
        public AutoMLIeDocument build() {
            return new AutoMLIeDocument(this);
        }
    }
}
