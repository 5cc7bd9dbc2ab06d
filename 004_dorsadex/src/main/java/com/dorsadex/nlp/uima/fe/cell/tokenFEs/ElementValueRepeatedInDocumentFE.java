/*
 * Counts how often each focus element's text occurs in the whole document. Both texts are trimmed
 * and lowercased, and occurrences are counted as substrings. onStart fills textRepeatCounts for
 * every focus element of the document. extract turns a non-zero count into a single feature named
 * CAARIDOC_<text>=<count> with weight 1. onComplete clears the counts between documents.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Calculates how many times cell/token/whatever value is found in a document.
 */
@FeatureName("CAARIDOC")
public class ElementValueRepeatedInDocumentFE<F extends Element> implements FeatureExtractor<F> {

  public static final String FEATURE_NAME = "CAARIDOC";


  /**
   * Keyed by normalized text rather than by element, so elements with equal text share one count.
   */
  private transient Object2IntMap<String> textRepeatCounts;

  @OnDocumentStart
  public void onStart(Document document, Class<F> focusClazz) {
    textRepeatCounts = new Object2IntOpenHashMap<>();

    String docText = normalizedDocumentText(document);
    Collection<F> collection = document.findAll(focusClazz);
    for (F element : collection) {
      String normalizedElemText = normalizedElementText(element);
      //count only texts that have no non-zero count yet
      if (textRepeatCounts.getOrDefault(normalizedElemText, 0) == 0) {
        // countMatches counts non-overlapping substring hits. Example: document "ab ab abc" and
        // element "AB " give "ab" and a count of 3, including the hit inside "abc".
        int count = StringUtils.countMatches(docText, normalizedElemText);
        textRepeatCounts.put(normalizedElemText, count);
      }
    }
  }

  @Override
  public Collection<Feature> extract(final Document document, final F element) {
    //TODO check invocation with empty token element
    String normalizedElemText = normalizedElementText(element);
    final int repeats = textRepeatCounts.getOrDefault(normalizedElemText, 0);
    // No feature is emitted for a zero count, whether the text never occurs or the element was not
    // seen in onStart.
    if (repeats == 0) {
      return Collections.emptyList();
    }

    // The count is encoded in the feature name with a fixed weight. Example: CAARIDOC_ab=3.
    Feature fe = new Feature(StringUtils.join(FEATURE_NAME, "_", normalizedElemText, "=", repeats), 1);
    return Collections.singletonList(fe);
  }

  private String normalizedDocumentText(Document document) {
    return normalize(document.getText());
  }

  private String normalizedElementText(F element) {
    return normalize(element.getText());
  }

  private static String normalize(String value) {
    if(value == null) {
      return null;
    }
    return value.trim().toLowerCase();
  }

  @OnDocumentComplete
  public void onComplete() {
    textRepeatCounts.clear();
  }

}
