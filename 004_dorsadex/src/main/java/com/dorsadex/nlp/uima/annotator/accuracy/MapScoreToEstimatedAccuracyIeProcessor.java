/*
 * For every Field in a document, looks up a per-field interpolation model at modelDir/<model
 * name>/score-accuracy-model and predicts an accuracy from the field's score. It then replaces the
 * field with a copy that carries an "estimated-accuracy" attribute. Models load lazily into a
 * soft-valued Guava cache, so memory pressure can evict them and they reload on next use. Fields
 * named "meta-manual-answer" take their model name from their "data-code" attribute. A model that
 * cannot be loaded gives an accuracy of 0.0 instead of failing the document.
 */
package com.dorsadex.nlp.uima.annotator.accuracy;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorsadex.automl.statistics.learner.model.impl.ScoreAccuracyPerFieldInterpolationModel;
import com.dorsadex.automl.statistics.learner.serializer.impl.CommonModelSerializer;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Field;

import java.lang.invoke.MethodHandles;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapScoreToEstimatedAccuracyIeProcessor implements AutoMLProcessor {
  private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  private Path modelDir;
  private Cache<String, ScoreAccuracyPerFieldInterpolationModel> modelCache;

  public MapScoreToEstimatedAccuracyIeProcessor(final Path modelDir) {
    this.modelDir = modelDir;
    // Soft values let the garbage collector drop loaded models under memory pressure.
    this.modelCache = CacheBuilder.newBuilder().softValues().build();
  }

  @Override
  public void process(Document document) {
    // A snapshot copy, because the loop removes and adds fields on the same document while
    // iterating.
    Iterable<Field> fieldLabels = new ArrayList<>(document.findAll(Field.class));
    for (Field fieldLabel : fieldLabels) {
      double score = fieldLabel.getScore();
      String modelName = fieldLabel.getName();
      // Manual answers carry no model of their own, so the model is chosen by the data code. The
      // replacement field still keeps the name "meta-manual-answer".
      if ("meta-manual-answer".equals(modelName)) {
        modelName = fieldLabel.getAttributes().get("data-code");
      }
      double estimatedAccuracy = estimateAccuracy(modelName, score);
      // The original field is removed and a rebuilt one is added, because the accuracy goes into
      // the attributes of a new descriptor.
      document.remove(fieldLabel);
      Field.Descriptor fieldDescriptor = createDescriptor(fieldLabel, estimatedAccuracy);
      document.add(fieldDescriptor);
    }
  }

  private double estimateAccuracy(final String fieldName, final double score) {
    try {
      // On a cache miss Guava runs the loader once for this key. A checked exception from the
      // loader surfaces as ExecutionException, and Guava does not cache the failure, so a missing
      // model is retried on the next field that needs it.
      ScoreAccuracyPerFieldInterpolationModel model = modelCache.get(
        fieldName,
        () -> new CommonModelSerializer().readFromFile(modelDir.resolve(fieldName).resolve("score-accuracy-model").toString(), ScoreAccuracyPerFieldInterpolationModel.class)
      );
      Double estimatedAccuracy = model.predict(score);
      logger.debug("Accuracy has been estimated. Model score: {}, Estimated accuracy: {}", score, estimatedAccuracy);
      return estimatedAccuracy;
    } catch (ExecutionException e) {
      // A load failure is logged and treated as zero accuracy, so the field is still rebuilt with
      // "estimated-accuracy" set to "0.0".
      logger.warn("Cannot find {}, estimatedAccuracy will be set as 0.0", modelDir + fieldName + "/score-accuracy-model");
      return 0.d;
    }
  }

  /**
   * Copies begin, end, score, name and value. The new accuracy is written into the attribute map
   * first, and the field's own attributes are copied onto the descriptor after it.
   */
  private static Field.Descriptor createDescriptor(Field field, double estimatedAccuracy) {

    Field.Descriptor descriptor = Field.descriptor()
      .setBegin(field.getBegin())
      .setEnd(field.getEnd())
      .setScore(field.getScore())
      .setName(field.getName())
      .setValue(field.getValue());

    Map<String, String> attributes = descriptor.getAttributes();
    attributes.put("estimated-accuracy", String.valueOf(estimatedAccuracy));
    field.getAttributes().forEach(descriptor::setAttribute);
    return descriptor;
  }

  private void resetModelCache() {
    modelCache = CacheBuilder.newBuilder().softValues().build();
  }

  private ScoreAccuracyPerFieldInterpolationModel getModel(String modelName) throws ExecutionException {
    return modelCache.get(
      modelName,
      () -> new CommonModelSerializer().readFromFile(modelDir.resolve(modelName).resolve("score-accuracy-model").toString(), ScoreAccuracyPerFieldInterpolationModel.class)
    );
  }
}
