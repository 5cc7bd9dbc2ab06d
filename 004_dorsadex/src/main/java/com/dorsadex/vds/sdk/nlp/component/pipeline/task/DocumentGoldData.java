/*
 * Holder of one document's gold fields; the list is stored and returned exactly as given, without
 * a copy.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import java.util.List;

/**
 * The gold fields of one document.
 */
public class DocumentGoldData {

    private final List<GoldData> goldData;

    public DocumentGoldData(List<GoldData> goldData) {
        this.goldData = goldData;
    }

    public List<GoldData> getGoldData() {
        return goldData;
    }
}
