/*
 * Prunes a document's model-result chunks to the single highest-scoring one and removes every
 * other chunk not equal to it; documents with zero or one such chunk are left untouched.
 */
package com.dorsadex.nlp.uima.annotator.ie.result;

import com.dorsadex.document.result.ModelResultChunk;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.util.Comparator;
import java.util.List;

public class KeepOnlyHighestScoredModelResultChunksProcessor implements AutoMLProcessor {

  @Override
  public void process(Document document) {
    List<ModelResultChunk> mrcs;
    if ((mrcs = document.findAll(ModelResultChunk.class)).size() > 1) {
      mrcs.stream()
          .max(Comparator.comparingDouble(Chunk::getScore))
          .ifPresent(mrc -> mrcs.forEach(mrc2 -> {
            // Removal is by equals, so any chunk equal to the winner also stays.
            if (!mrc.equals(mrc2)) {
              document.remove(mrc2);
            }
          }));
    }
  }
}
