/*
 * Prepares the statistics the explainer samples from, then runs IE execution with feature
 * importance turned on. For every training text, each fixture feature extractor runs over the
 * tokens, and every feature is folded into a per-name statistics object. Outcome counts are
 * tallied alongside, and both are written as JSON beside the model jar. The run then stores a LIME
 * explanation and a liblinear feature-importance report as document attributes, which are checked
 * by substring.
 */
package com.dorsadex.nlp.uima.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.automl.explainer.FeatureStatistics;
import com.dorsadex.automl.util.FeatureExtractorTestRunner;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.nlp.document.attribute.DocumentAttribute;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * On the IE side: with feature importance enabled, a run explains each extracted token
 * with LIME and liblinear feature scores, stored as document attributes named after the field.
 */
class IeExplanationJobTest {

    @Test
    void ieRunExplainsExtractedTokens(@TempDir Path folder) throws Exception {
        File jar = IeTrainingFixture.trainTotalModel(folder);
        // The host writes the statistics LIME samples from beside the model jar.
        Map<String, FeatureStatistics> statistics = new LinkedHashMap<>();
        Map<String, Integer> outcomes = new HashMap<>();
        for (String text : IeTrainingFixture.TRAINING) {
            AutoMLIeDocument document = IeTrainingFixture.document("t", text, null);
            for (FeatureExtractor<?> extractor : IeTrainingFixture.featureExtractors()) {
                for (Feature feature : FeatureExtractorTestRunner.extractFeatures(document, extractor, Token.class)) {
                    // computeIfAbsent creates the statistics object the first time a feature name
                    // appears, so later occurrences update that same object.
                    statistics.computeIfAbsent(feature.getName(), FeatureStatistics::new).observe(feature);
                }
            }
            // Each training text is taken to hold exactly one total word and single spaces, so a
            // four-word text adds 3 to "O" and 1 to "S-total".
            outcomes.merge("O", text.split(" ").length - 1, Integer::sum);
            outcomes.merge("S-total", 1, Integer::sum);
        }
        // Feature statistics are written as a list, and outcome counts as a name-to-count map.
        JsonSerializationUtil.writeObject(new File(jar.getParentFile(), "feature-statistics.json"), new ArrayList<>(statistics.values()));
        JsonSerializationUtil.writeObject(new File(jar.getParentFile(), "outcome-statistics.json"), outcomes);

        ExecutionIeFeatureExtractionProcessor<Content, Token, Chunk> processor =
                new ExecutionIeFeatureExtractionProcessor.Builder<>(Content.class, Token.class, Chunk.class)
                        .featureExtractors(IeTrainingFixture.featureExtractors())
                        .classifierJarPath(jar.getPath())
                        .fieldInfo(new FieldInfo("total", false, FieldType.TEXT))
                        .enableFeatureImportance(true)
                        .build();
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        AutoMLIeDocument document = IeTrainingFixture.document("run-ie", "Total 64.30 EUR", null);
        processor.process(document);
        processor.destroy();

        assertEquals("64.30", document.findAll(Chunk.class).get(0).getDataValue());
        Map<String, String> attributes = document.findAll(DocumentAttribute.class).stream()
                .collect(Collectors.toMap(DocumentAttribute::getName, DocumentAttribute::getValue));
        // Attribute names join a fixed prefix with the field name "total".
        String lime = attributes.get("lime-explanation-total");
        // The JSON is matched by substring, so only the token text and the label are pinned, not
        // the layout.
        assertTrue(lime.contains("\"text\":\"64.30\"") && lime.contains("\"label\":\"S-total\""), lime);
        String importance = attributes.get("liblinear-feature-importance-total");
        assertTrue(importance.contains("\"tokenText\":\"64.30\"") && importance.contains("\"outcome\":\"S-total\""), importance);
    }
}
