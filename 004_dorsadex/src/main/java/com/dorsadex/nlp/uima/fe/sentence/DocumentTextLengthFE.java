/*
 * Emits one feature holding the character count of the whole document text; the focus element is
 * ignored, so every element in the same document gets the same value.
 */
package com.dorsadex.nlp.uima.fe.sentence;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

/**
 * <p>FE which returns the length of the document text.</p>
 */
@FeatureName("numSeqTokens")
public class DocumentTextLengthFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "numSeqTokens";

    @Override
    public Collection<Feature> extract(Document doc, T focusElement) {
        final String docText = doc.getText();
        // The count is taken in UTF-16 chars of the full text, so a document reading "Hi there"
        // yields 8.
        int length = docText.length();

        return Collections.singletonList(new Feature(FEATURE_NAME, length));
    }
}
