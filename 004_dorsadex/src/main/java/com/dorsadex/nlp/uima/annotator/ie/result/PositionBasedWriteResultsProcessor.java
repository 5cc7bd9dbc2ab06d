/*
 * Scores a document by span. Each model-result chunk becomes a true positive when
 * document.findCovered yields an eligible gold chunk for it, and a false positive otherwise. Gold
 * chunks left unmatched then become false negatives, and gold chunks covering an auto-tagged
 * position are excluded from both steps.
 */
package com.dorsadex.nlp.uima.annotator.ie.result;

import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.result.GoldChunk;
import com.dorsadex.document.result.ModelResultChunk;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class PositionBasedWriteResultsProcessor extends BaseWriteResultsProcessor {

  public PositionBasedWriteResultsProcessor(Builder builder) {
    fieldName = builder.fieldName;
    foldName = builder.foldName;
    outputFolder = builder.outputFolder;
    autoTaggedChunksFolder = builder.autoTaggedChunksFolder;
  }

  @Override
  public List<EvaluationFieldResult> getFieldResults(Document document) {
    List<EvaluationFieldResult> fieldResults = new ArrayList<>();

    Collection<ModelResultChunk> mrcs = document.findAll(ModelResultChunk.class);
    Set<GoldChunk> matchedGcs = new HashSet<>();
    // Computed once and shared by the matching loop and the false-negative loop, so both exclude
    // the same gold chunks.
    Set<Position> autoTaggedPositions = getAutoTaggedGoldChunksPositions(document);

    for (ModelResultChunk mrc : mrcs) {
      Optional<GoldChunk> gc;
      // Only the first eligible gold chunk is taken, and a gold chunk already matched by an
      // earlier model chunk can be matched again.
      if ((gc = document.findCovered(GoldChunk.class, mrc).stream()
          .filter(isGoldChunkNotCoveringAutoTaggedPosition(autoTaggedPositions))
          .findFirst()).isPresent()) {
        matchedGcs.add(gc.get());
        fieldResults.add(createTP(mrc, gc.get()));
      } else {
        fieldResults.add(createFP(mrc));
      }
    }

    for (GoldChunk gc : document.findAll(GoldChunk.class)
        .stream()
        .filter(isGoldChunkNotCoveringAutoTaggedPosition(autoTaggedPositions))
        .collect(Collectors.toList())) {
      // matchedGcs relies on GoldChunk equality, so any gold chunk paired above produces no false
      // negative.
      if (!matchedGcs.contains(gc)) {
        fieldResults.add(createFN(gc));
      }
    }

    return fieldResults;
  }

  public static class Builder extends BaseWriteResultsProcessor.Builder {

    @Override
    public PositionBasedWriteResultsProcessor build() {
      return new PositionBasedWriteResultsProcessor(this);
    }
  }
}
