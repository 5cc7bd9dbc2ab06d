/*
 * Counts, page by page, how often each focus element's trimmed, lowercased text occurs as a
 * substring of its page's trimmed, lowercased text. onStart builds one feature per focus element,
 * named CAARIPG_<text>=<count> with weight 1, and stores it in featuresMap. extract returns that
 * feature or nothing, and onComplete clears the map. A zero count still produces a feature.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Page;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Calculates how many times cell/token/whatever value is found in a page.
 */
@DependsOn(Page.class)
@FeatureName("CAARIPG")
public class ElementValueRepeatedInPageFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "CAARIPG";

  /**
   * One feature per focus element, rebuilt for every document.
   */
  private transient Map<T, Feature> featuresMap;


  @OnInit
  public void onInit(CacheBuilder cacheBuilder, Class<T> focusElementClazz) {
    featuresMap = new HashMap<>();
    cacheBuilder.bidirectional(focusElementClazz, Page.class);
  }

  @OnDocumentStart
  public void onDocumentStart(Document document, Class<T> focusElementClazz) {
    document.findAll(Page.class).forEach(page -> {
      // A fresh map per page keeps counts scoped to that page, so equal texts on different pages
      // are counted separately.
      Object2IntMap<String> valuesWithFrequency = new Object2IntOpenHashMap<>();
      String pageText = page.getText().trim().toLowerCase();
      ElementExtractorUtil.findAllFocusElements(document, focusElementClazz, page).forEach(element -> {
        String text = element.getText().trim().toLowerCase();
        // computeIntIfAbsent runs countMatches once per distinct text per page, and it caches zero
        // results as well.
        int count = valuesWithFrequency.computeIntIfAbsent(text, el -> StringUtils.countMatches(pageText, el));
        // Example: page "Total: 10 total" and element "Total" give text "total", a count of 2, and
        // the feature CAARIPG_total=2.
        Feature fe = new Feature(StringUtils.join(FEATURE_NAME, "_", text, "=", count), 1D);
        // If one element is found under several pages, the page visited last decides its feature.
        featuresMap.put(element, fe);
      });
    });
  }

  @Override
  public Collection<Feature> extract(Document document, T focusElement) {
    // Elements not reached through any page in onStart get an empty collection.
    if (featuresMap.containsKey(focusElement)) {
      return Collections.singletonList(featuresMap.get(focusElement));
    } else {
      return Collections.emptyList();
    }
  }

  @OnDocumentComplete
  public void onDocumentComplete() {
    featuresMap.clear();
  }
}
