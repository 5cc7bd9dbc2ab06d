package com.dorsadex.vds.sdk.api.ml.dataset;

/**
 * Layout of a training data file.
 */
public enum DatasetFormatType {
    /**
     * SVMlight / liblinear text: "label index:value ...", feature indices starting at 1.
     */
    SVM_ONE_BASED
}
