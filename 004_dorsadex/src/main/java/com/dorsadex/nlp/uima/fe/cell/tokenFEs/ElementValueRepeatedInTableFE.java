/*
 * Counts, table by table, how often each focus element's trimmed, lowercased text occurs as a
 * substring of its table's trimmed, lowercased text. Unlike the page and document variants, the
 * feature name is only CAARIT_<text>, and the count is carried as the feature weight. onStart
 * fills featuresMap per focus element, extract reads it, and onComplete clears it. init must run
 * first to create the map.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Calculates how often a value is repeated in case of a parent element is a Table.
 */
@FeatureName("CAARIT")
public class ElementValueRepeatedInTableFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "CAARIT";
  private static final String UNDERSCORE = "_";
  /**
   * Per-document cache from focus element to its single-feature list.
   */
  private transient Map<T, List<Feature>> featuresMap;

  @OnInit
  public void onInit(final CacheBuilder cacheBuilder, Class<T> focusElementClazz) {
    featuresMap = new HashMap<>();
    cacheBuilder.bidirectional(focusElementClazz, Table.class);
  }

  @OnDocumentStart
  public void onDocumentStart(final Document document, Class<T> focusElementClass) {
    document.findAll(Table.class).forEach(table -> {
      // Counts are cached per table, so the same text in two tables is counted against each table
      // separately.
      Object2IntMap<String> valuesWithFrequency = new Object2IntOpenHashMap<>();
      String tableText = table.getText().trim().toLowerCase();

      ElementExtractorUtil.findAllFocusElements(document, focusElementClass, table).forEach(element -> {
        String elementText = element.getText().trim().toLowerCase();
        int frequency = valuesWithFrequency.getOrDefault(elementText, 0);
        // Only non-zero counts are reused; a text with zero hits is counted again for each element
        // carrying it.
        if (frequency == 0) {
          frequency = StringUtils.countMatches(tableText, elementText);
          valuesWithFrequency.put(elementText, frequency);
        }
        // Example: table text "a b a" and element "A" give a feature CAARIT_a with weight 2. A
        // zero count still yields a feature of weight 0.
        final Feature fe = new Feature(StringUtils.join(FEATURE_NAME, UNDERSCORE, elementText), frequency);
        // An element inside several tables keeps the feature of the table visited last.
        featuresMap.put(element, Collections.singletonList(fe));

      });
    });
  }

  @Override
  public Collection<Feature> extract(final Document document, final T focusElement) {
    // Elements outside every table get an empty list.
    return featuresMap.getOrDefault(focusElement, Collections.emptyList());
  }

  @OnDocumentComplete
  public void onDocumentComplete() {
    featuresMap.clear();
  }
}
