/*
 * Built only through its Builder, because the constructor is private. build hands the builder to
 * that constructor, which copies each collection and turns null into an empty one. The getters
 * therefore never return null.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.nlp.uima.api.preprocessor.IPreprocessor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-call configuration of a document parser: the fields, the names of the gold fields, and the
 * processors run on the text before parsing and on the document after it. Lists are never null.
 */
public class DocumentParserConfigurationData {

    private final List<FieldInfo> fieldInfos;
    private final Set<String> goldFields;
    private final List<IPreprocessor> preProcessors;
    private final List<AutoMLProcessor> postProcessors;

    private DocumentParserConfigurationData(Builder builder) {
        // Copies are taken, so changing a passed list or set after build does not change this
        // object. Changes to the builder after build affect only later builds.
        this.fieldInfos = builder.fieldInfos == null ? Collections.emptyList() : new ArrayList<>(builder.fieldInfos);
        this.goldFields = builder.goldFields == null ? Collections.emptySet() : new HashSet<>(builder.goldFields);
        this.preProcessors = builder.preProcessors == null ? Collections.emptyList() : new ArrayList<>(builder.preProcessors);
        this.postProcessors = builder.postProcessors == null ? Collections.emptyList() : new ArrayList<>(builder.postProcessors);
    }

    /**
     * Returns the stored list itself. A copied list can be changed by the caller, but the empty
     * default is Collections.emptyList, which rejects changes.
     */
    public List<FieldInfo> getFieldInfos() {
        return fieldInfos;
    }

    public Set<String> getGoldFields() {
        return goldFields;
    }

    public List<IPreprocessor> getPreProcessors() {
        return preProcessors;
    }

    public List<AutoMLProcessor> getPostProcessors() {
        return postProcessors;
    }

    public static class Builder {
        private List<FieldInfo> fieldInfos;
        private Set<String> goldFields;
        private List<IPreprocessor> preProcessors;
        private List<AutoMLProcessor> postProcessors;

        /**
         * Builder setters store references only. Nothing is copied until build, so a collection
         * changed before build is copied in its changed state.
         */
        public Builder fieldInfos(List<FieldInfo> fieldInfos) {
            this.fieldInfos = fieldInfos;
            return this;
        }

        public Builder goldFields(Set<String> goldFields) {
            this.goldFields = goldFields;
            return this;
        }

        public Builder preProcessors(List<IPreprocessor> preProcessors) {
            this.preProcessors = preProcessors;
            return this;
        }

        public Builder postProcessors(List<AutoMLProcessor> postProcessors) {
            this.postProcessors = postProcessors;
            return this;
        }

        /**
         * Can be called more than once; each call yields a separate object with its own copies.
         */
        public DocumentParserConfigurationData build() {
            return new DocumentParserConfigurationData(this);
        }
    }
}
