/*
 * Mutable record of one feature observation: the extractor id, the feature's name hash, its
 * numeric value, the class label and the source document. Its fluent setters return this, so
 * fields can be chained right after construction. equals, hashCode and toString all cover the same
 * five fields.
 */
package com.dorsadex.automl.search.heuristic.classification;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * Stores a feature value produced by a feature extractor for a particular document ID and class.
 */
public class ClassificationFeResult {

    private String featureExtractorId;
    /**
     * This hash is the per-feature key when results are grouped, both in the aggregator's table
     * and in the L2 norm sums.
     */
    private long featureNameHash;
    private double featureValue;
    private String className;
    /**
     * The aggregator counts a document toward its class only the first time this id appears, so
     * later results from the same document do not raise class frequencies.
     */
    private String documentId;

    /**
     * Setters do no validation; unset fields stay null, or 0 for the hash and the value.
     */
    public ClassificationFeResult featureExtractorId(String featureExtractorId) {
        this.featureExtractorId = featureExtractorId;
        return this;
    }

    public String getFeatureExtractorId() {
        return featureExtractorId;
    }

    public long getFeatureNameHash() {
        return featureNameHash;
    }

    public ClassificationFeResult featureNameHash(long featureNameHash) {
        this.featureNameHash = featureNameHash;
        return this;
    }

    public double getFeatureValue() {
        return featureValue;
    }

    public ClassificationFeResult featureValue(double featureValue) {
        this.featureValue = featureValue;
        return this;
    }

    public String getClassName() {
        return className;
    }

    public ClassificationFeResult className(String className) {
        this.className = className;
        return this;
    }

    public String getDocumentId() {
        return documentId;
    }

    public ClassificationFeResult documentId(String documentId) {
        this.documentId = documentId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ClassificationFeResult that = (ClassificationFeResult) o;
        // Double.compare treats two NaN values as equal, which keeps equals consistent with the
        // boxed value hashed in hashCode.
        return Double.compare(that.featureValue, featureValue) == 0 &&
                Objects.equals(featureExtractorId, that.featureExtractorId) &&
                Objects.equals(featureNameHash, that.featureNameHash) &&
                Objects.equals(className, that.className) &&
                Objects.equals(documentId, that.documentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(featureExtractorId, featureNameHash, featureValue, className, documentId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("featureExtractorId", featureExtractorId)
                .add("featureNameHash", featureNameHash)
                .add("featureValue", featureValue)
                .add("className", className)
                .add("documentId", documentId)
                .toString();
    }
}
