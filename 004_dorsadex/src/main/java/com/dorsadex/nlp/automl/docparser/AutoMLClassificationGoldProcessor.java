/*
 * Adds a gold label with the document's expected class, read by AutoMLCsvGoldValueExtractUtils
 * from the JSON gold value or from one CSV column. The label spans the whole text.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;

import java.util.Objects;

public class AutoMLClassificationGoldProcessor implements AutoMLProcessor {

    private int goldIndex;
    private boolean lowerCase;

    /**
     * Defaults to column 1, the second CSV column, with case kept.
     */
    public AutoMLClassificationGoldProcessor() {
        this(1, false);
    }

    public AutoMLClassificationGoldProcessor(int goldIndex, boolean lowerCase) {
        this.goldIndex = goldIndex;
        this.lowerCase = lowerCase;
    }

    @Override
    public void process(Document document) {
        String value = AutoMLCsvGoldValueExtractUtils.getGoldValue(document, goldIndex);
        value = value.trim();
        if (lowerCase) {
            value = value.toLowerCase();
        }

        document.add(GoldLabel.descriptor()
                .setBegin(0)
                .setEnd(document.getText().length())
                .setName(value));
    }

    /**
     * Equality depends only on goldIndex and lowerCase, so two processors with the same settings
     * compare as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AutoMLClassificationGoldProcessor)) {
            return false;
        }
        AutoMLClassificationGoldProcessor that = (AutoMLClassificationGoldProcessor) o;
        return goldIndex == that.goldIndex && lowerCase == that.lowerCase;
    }

    @Override
    public int hashCode() {
        return Objects.hash(goldIndex, lowerCase);
    }
}
