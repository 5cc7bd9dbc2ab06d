/*
 * Extends the classification parser for ensembles: after the base Document is built, each
 * sub-model's result for the document is attached as a label. Results arrive as JSON strings keyed
 * by model id. Every label covers the whole document text.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.nlp.automl.classification.SubModelLabel;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.component.ClassificationModelResult;
import com.dorsadex.vds.nlp.component.DocumentDefinition;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class AutoMLClassificationEnsembleDocumentParser extends AutoMLClassificationDocumentParser {

    private AutoMLClassificationEnsembleDocumentParser() {
    }

    private AutoMLClassificationEnsembleDocumentParser(Builder builder) {
        super(builder);
    }

    @Override
    protected Document buildDocument(DocumentDefinition documentDefinition,
            DocumentParserConfigurationData configurationData,
            String summary,
            List<Element.ElementDescriptor> attributeInstances) {
        // Labels are added after the base build, so their end offset uses the final document text
        // length.
        Document document = super.buildDocument(documentDefinition, configurationData, summary, attributeInstances);
        addSubModelLabels(document, documentDefinition);
        return document;
    }

    private void addSubModelLabels(Document document, DocumentDefinition documentDefinition) {
        Map<String, String> subModelResults = documentDefinition.getSubModelResults();
        // Runs inside process's try block, so this exception and the one below reach the caller
        // wrapped as "Cannot process file".
        if (subModelResults == null) {
            throw new SdkException("Sub-model results are not provided");
        }
        subModelResults.forEach((modelId, jsonSubModelResult) -> {
            ClassificationModelResult subModelResult = GsonUtils.GSON.fromJson(jsonSubModelResult,
                    ClassificationModelResult.class);
            Map<String, Double> categoriesScores = subModelResult.getCategoriesScores();
            addSubModelLabel(document, categoriesScores, modelId);
        });
    }

    private static void addSubModelLabel(Document document, Map<String, Double> categoriesScores,
            String modelId) {
        if (categoriesScores == null) {
            throw new SdkException("Sub-model results are not provided for document " + document.getId());
        }
        // Adds one label per sub-model, carrying its category scores. For a text of length 120,
        // the label spans 0 to 120.
        document.add(SubModelLabel.descriptor()
                .setModelId(modelId)
                .setCategoriesScores(categoriesScores)
                .setBegin(0)
                .setEnd(document.getText().length()));
    }

    public static class Builder extends AutoMLClassificationDocumentParser.Builder {

        @Override
        public AutoMLClassificationEnsembleDocumentParser build() {
            // Repeats the empty-map default because this build constructs the ensemble parser
            // directly instead of calling the parent build.
            if (MapUtils.isEmpty(attributeColumns)) {
                attributeColumns = Collections.emptyMap();
            }
            return new AutoMLClassificationEnsembleDocumentParser(this);
        }
    }
}
