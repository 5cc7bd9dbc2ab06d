/*
 * Scores a document by value rather than span. Model-result and gold chunks are grouped by
 * normalized data value, equal values are paired as true positives, and surplus chunks on either
 * side become false positives or false negatives. Normalization lowercases unless case-sensitive,
 * and it passes the value through Utilities.removePuncPrefixSuffixAndTrim when
 * isPuncCharPrefixSuffixIncluded is set. Gold chunks covering auto-tagged positions are dropped
 * before grouping.
 */
package com.dorsadex.nlp.uima.annotator.ie.result;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.result.GoldChunk;
import com.dorsadex.document.result.ModelResultChunk;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ValueBasedWriteResultsProcessor extends BaseWriteResultsProcessor {

  private boolean isCaseSensitive;
  private boolean isPuncCharPrefixSuffixIncluded;

  public ValueBasedWriteResultsProcessor(Builder builder) {
    this.isCaseSensitive = builder.isCaseSensitive;
    this.isPuncCharPrefixSuffixIncluded = builder.isPuncCharPrefixSuffixIncluded;

    fieldName = builder.fieldName;
    foldName = builder.foldName;
    outputFolder = builder.outputFolder;
    autoTaggedChunksFolder = builder.autoTaggedChunksFolder;
  }

  @Override
  public List<EvaluationFieldResult> getFieldResults(Document document) {
    List<EvaluationFieldResult> fieldResults = new ArrayList<>();

    Multimap<String, ModelResultChunk> modelChunks = modelChunksByValue(document);
    Multimap<String, GoldChunk> goldChunks = goldChunksByValue(document);

    // The multiset intersection counts each shared value min(model count, gold count) times and is
    // a view over the two keys multisets.
    Multiset<String> set = Multisets.intersection(modelChunks.keys(), goldChunks.keys());

    // Copied because removeAll below shrinks the maps, which would change the view while it is
    // being iterated.
    HashSet<String> intersections = new HashSet<>(set.elementSet());

    intersections.forEach(intersect -> {
      // Read before removeAll, after which the view would report zero for this value.
      int modelChunksCount = set.count(intersect);
      List<ModelResultChunk> mergedModelChunks = modelChunks.removeAll(intersect)
          .stream()
          .sorted(Comparator.comparing(Chunk::getScore).reversed())
          .collect(Collectors.toList());
      List<GoldChunk> mergedGoldChunks = new ArrayList<>(goldChunks.removeAll(intersect));

      // Example: three model chunks and two gold chunks valued abc give a count of 2. Indices 0
      // and 1 pair the two highest-scoring model chunks with gold chunks in multimap order as true
      // positives, and index 2 is a false positive. With more gold chunks than model chunks, the
      // tail indices become false negatives.
      for( int i = 0; i < Math.max(mergedModelChunks.size(), mergedGoldChunks.size()); i++) {
        if (i < modelChunksCount) {
          fieldResults.add(createTP(mergedModelChunks.get(i), mergedGoldChunks.get(i)));
        } else if (i < mergedModelChunks.size()) {
          fieldResults.add(createFP(mergedModelChunks.get(i)));
        } else {
          fieldResults.add(createFN(mergedGoldChunks.get(i)));
        }
      }
    });

    // What remains holds values found on only one side.
    modelChunks.values().forEach(mrc -> fieldResults.add(createFP(mrc)));
    goldChunks.values().forEach(gc -> fieldResults.add(createFN(gc)));

    return fieldResults;
  }

  private Multimap<String, ModelResultChunk> modelChunksByValue(
      Document document
  ) {
    Multimap<String, ModelResultChunk> multimap = HashMultimap.create();
    Collection<ModelResultChunk> mrcs = document.findAll(ModelResultChunk.class);
    mrcs.forEach(mrc -> multimap.put(normalizeValue(mrc.getDataValue()), mrc));
    return multimap;
  }

  private Multimap<String, GoldChunk> goldChunksByValue(Document document) {
    Multimap<String, GoldChunk> multimap = HashMultimap.create();
    Set<Position> autoTaggedPositions = getAutoTaggedGoldChunksPositions(document);
    document.findAll(GoldChunk.class)
        .stream()
        .filter(isGoldChunkNotCoveringAutoTaggedPosition(autoTaggedPositions))
        .forEach(gc -> multimap.put(normalizeValue(gc.getDataValue()), gc));
    return multimap;
  }

  private String normalizeValue(String value) {
    String result = value;

    // Lowercasing uses the default locale and happens before punctuation stripping.
    if (!isCaseSensitive) {
      result = value.toLowerCase();
    }
    if (isPuncCharPrefixSuffixIncluded) {
      result = Utilities.removePuncPrefixSuffixAndTrim(result);
    }
    return result;
  }

  public static class Builder extends BaseWriteResultsProcessor.Builder {

    /**
     * Both options default to true, giving case-sensitive matching with the punctuation step
     * applied.
     */
    private boolean isCaseSensitive = true;
    private boolean isPuncCharPrefixSuffixIncluded = true;

    public Builder isCaseSensitive(boolean caseSensitive) {
      isCaseSensitive = caseSensitive;
      return this;
    }

    public Builder isPuncCharPrefixSuffixIncluded(boolean puncCharPrefixSuffixIncluded) {
      isPuncCharPrefixSuffixIncluded = puncCharPrefixSuffixIncluded;
      return this;
    }

    @Override
    public ValueBasedWriteResultsProcessor build() {
      return new ValueBasedWriteResultsProcessor(this);
    }
  }
}
