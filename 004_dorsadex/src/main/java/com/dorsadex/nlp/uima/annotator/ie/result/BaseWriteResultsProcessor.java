/*
 * Writes per-document evaluation results for one extracted field as JSON. process asks the
 * subclass's getFieldResults to compare model-result chunks with gold chunks. The create helpers
 * stamp each result with the field and fold names and label it as a true positive, false positive
 * or false negative. Subclasses can use the two position helpers to drop gold chunks whose span
 * holds a position listed in an optional auto-tagged JSON file. The OnInit hook creates the output
 * folder, and the nested Builder carries the shared settings that subclass constructors copy.
 */
package com.dorsadex.nlp.uima.annotator.ie.result;

import com.google.gson.reflect.TypeToken;
import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultWriter;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.result.GoldChunk;
import com.dorsadex.document.result.ModelResultChunk;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWriteResultsProcessor implements AutoMLProcessor {
  private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  protected String fieldName;
  protected String outputFolder;
  protected Path outputPath;
  protected String foldName;
  /**
   * When null, getAutoTaggedGoldChunksPositions returns an empty set, so no gold chunk is
   * excluded.
   */
  protected String autoTaggedChunksFolder;

  private JsonEvaluationFieldResultWriter fieldResultWriter =
      new JsonEvaluationFieldResultWriter();

  @OnInit
  public void initialize() {
    // The folder is created only when absent, and a creation failure is rethrown as SdkException.
    outputPath = Paths.get(outputFolder);
    if (!outputPath.toFile().exists()) {
      try {
        Files.createDirectories(outputPath);
      } catch (IOException e) {
        throw new SdkException(e);
      }
    }
  }

  @Override
  public void process(Document document) {
    List<EvaluationFieldResult> fieldResults = getFieldResults(document);
    Path path = Paths.get(outputFolder)
        .resolve(getFeatureFile(document).getFileName().toString() + ".documentResult.json");
    String json = fieldResultWriter.write(fieldResults);

    try {
      FileUtils.writeStringToFile(path.toFile(), json, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SdkException(e);
    }
  }

  public abstract List<EvaluationFieldResult> getFieldResults(Document document);

  protected Path getFeatureFile(Document doc) {
    return Paths.get(doc.getId());
  }

  /**
   * A match: both sides carry their chunk type and value, and the recorded score is the model
   * chunk's, under its own type.
   */
  protected EvaluationFieldResult createTP(ModelResultChunk mrc, GoldChunk gc) {
    return new EvaluationFieldResult()
        .setName(fieldName)
        .setFoldName(foldName)
        .setExtracted(mrc.getChunkType())
        .setGold(gc.getChunkType())
        .setExtractedValue(mrc.getDataValue())
        .setGoldValue(gc.getDataValue())
        .setScores(mrc.getChunkType(), mrc.getScore());
  }

  /**
   * A model chunk with no gold counterpart, so the gold side is the label O and no gold value is
   * set.
   */
  protected EvaluationFieldResult createFP(ModelResultChunk mrc) {
    return new EvaluationFieldResult()
        .setName(fieldName)
        .setFoldName(foldName)
        .setExtracted(mrc.getChunkType())
        .setGold("O")
        .setExtractedValue(mrc.getDataValue())
        .setScores(mrc.getChunkType(), mrc.getScore());
  }

  /**
   * A gold chunk the model missed, so extracted is O and -1.0 is recorded under O because there is
   * no model score.
   */
  protected EvaluationFieldResult createFN(GoldChunk gc) {
    return new EvaluationFieldResult()
        .setName(fieldName)
        .setFoldName(foldName)
        .setExtracted("O")
        .setGold(gc.getChunkType())
        .setGoldValue(gc.getDataValue())
        .setScores("O", -1.0);
  }

  // Calculating positions of gold chunks with auto-tagged results

  protected Set<Position> getAutoTaggedGoldChunksPositions(Document document) {
    // Returns the begin/end pairs of gold chunks that exactly equal a position in the auto-tagged
    // file.
    if (autoTaggedChunksFolder == null) {
      return Collections.emptySet();
    }

    // The file is looked up under the restored original base name of the document plus .json, not
    // under the document id itself.
    String origFileName = FeatureFileUtils.restoreOriginalFileName(
        FilenameUtils.getName(document.getId()));

    Path path;
    // A missing file is not an error; the document simply has no auto-tagged positions.
    if (!(path = Paths.get(autoTaggedChunksFolder).resolve(origFileName + ".json"))
        .toFile().exists()) {
      return Collections.emptySet();
    }

    try {
      String json = FileUtils.readFileToString(path.toFile(), StandardCharsets.UTF_8);
      Set<Position> autoTaggedPositions = GsonUtils.GSON
          .fromJson(json, new TypeToken<Set<Position>>() {
          }.getType());

      // Only exact matches count: a gold chunk at 5–9 is kept for position 5–9 but not for 5–10.
      return document.findAll(GoldChunk.class)
          .stream()
          .map(chunk -> new Position(chunk.getBegin(), chunk.getEnd()))
          .filter(autoTaggedPositions::contains)
          .collect(Collectors.toSet());
    } catch (IOException e) {
      // Read failures are logged and treated like a missing file, so evaluation continues without
      // filtering.
      logger.warn("Document with auto-tagged results cannot be read from file={}", path);
      return Collections.emptySet();
    }
  }

  protected Predicate<GoldChunk> isGoldChunkNotCoveringAutoTaggedPosition(
      Set<Position> autoTaggedPositions
  ) {
    // Rejects a gold chunk when any position lies inside its span, inclusive at both ends. Gold
    // 10–20 is rejected by 12–15 or 10–20 and kept for 8–15. Given the set from
    // getAutoTaggedGoldChunksPositions, each listed gold chunk rejects itself.
    return gc -> autoTaggedPositions
        .stream()
        .noneMatch(pos -> pos.getBegin() >= gc.getBegin() && pos.getEnd() <= gc.getEnd());
  }

  public static class Builder {

    protected String fieldName;
    protected String outputFolder;
    protected String foldName;
    protected String autoTaggedChunksFolder;

    public Builder outputFolder(String outputFolder) {
      this.outputFolder = outputFolder;
      return this;
    }

    public Builder fieldName(String fieldName) {
      this.fieldName = fieldName;
      return this;
    }

    public Builder foldName(String foldName) {
      this.foldName = foldName;
      return this;
    }

    public Builder autoTaggedChunksFolder(String autoTaggedChunksFolder) {
      this.autoTaggedChunksFolder = autoTaggedChunksFolder;
      return this;
    }

    /**
     * Subclass builders override this to construct their own processor.
     */
    public AutoMLProcessor build() {
      throw new UnsupportedOperationException();
    }
  }
}
