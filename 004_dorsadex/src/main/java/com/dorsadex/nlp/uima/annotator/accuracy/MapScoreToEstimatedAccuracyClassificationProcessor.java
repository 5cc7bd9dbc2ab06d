/*
 * Loads one score-to-accuracy interpolation model from the file "score-accuracy-model" directly
 * under the model directory when constructed, and wraps any IOException in an SdkException, so a
 * bad directory fails at construction. For each classification document it takes the label with
 * the highest score and stores the model's prediction for that score on that label as its
 * estimated accuracy. Every other label is left untouched.
 */
package com.dorsadex.nlp.uima.annotator.accuracy;

import com.dorsadex.automl.statistics.learner.model.impl.ScoreAccuracyPerFieldInterpolationModel;
import com.dorsadex.automl.statistics.learner.serializer.impl.CommonModelSerializer;
import com.dorsadex.document.elements.AutoMLLabel;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Path;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapScoreToEstimatedAccuracyClassificationProcessor implements AutoMLProcessor {
  private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  private Path modelDir;
  private ScoreAccuracyPerFieldInterpolationModel model;

  public MapScoreToEstimatedAccuracyClassificationProcessor(final Path modelDir) {
    this.modelDir = modelDir;
    loadModel();
  }

  @Override
  public void process(final Document document) {

    // Any document that is not a ClassificationDocument makes this cast throw ClassCastException.
    ClassificationDocument classificationDocument = (ClassificationDocument) document;

    // The highest-scored label must be an AutoMLLabel, because only that type takes an estimated
    // accuracy. With no labels the result is null and nothing is written.
    AutoMLLabel  highestScoreLabel = (AutoMLLabel) classificationDocument.findLabels()
      .stream()
      .max(Comparator.comparing(Label::getScore))
      .orElse(null);

    if (highestScoreLabel != null) {
      double label_score = highestScoreLabel.getScore();
      // The one shared model serves every document, whatever field or class the label belongs to.
      double estimated_accuracy = this.model.predict(label_score);
      logger.debug("Accuracy has been estimated. Model score: {}, Estimated accuracy: {}", label_score, estimated_accuracy);
      highestScoreLabel.setEstimatedAccuracy(estimated_accuracy);
    }
  }

  private void loadModel(){
    try {
      this.model = new CommonModelSerializer().readFromFile(modelDir.resolve("score-accuracy-model").toString(), ScoreAccuracyPerFieldInterpolationModel.class);
    } catch (IOException e) {
      throw new SdkException(e);
    }
  }
}
