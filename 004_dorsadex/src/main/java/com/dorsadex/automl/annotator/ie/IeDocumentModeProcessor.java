/*
 * Casts the document to AutoMLDocument, throwing ClassCastException for any other type, and gives
 * it a mode that is editable and hides gold elements.
 */
package com.dorsadex.automl.annotator.ie;

import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

public class IeDocumentModeProcessor implements AutoMLProcessor {
    @Override
    public void process(Document document) {
        AutoMLDocument amlDoc = (AutoMLDocument) document;
        DocumentMode mode = new DocumentMode()
                .readOnly(false)
                .showGoldElements(false);

        amlDoc.setMode(mode);
    }
}
