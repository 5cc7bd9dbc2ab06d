/*
 * Single entry point that turns a document definition plus per-run configuration into a Document.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.vds.nlp.component.DocumentDefinition;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

public interface AutoMLDocumentParser {

    Document process(DocumentDefinition documentDefinition, DocumentParserConfigurationData documentParserConfigurationData);
}
