/*
 * Gives each focus element one feature naming the page it sits on, for example pageNumber_3 for a
 * page whose index is 3. onDocumentStart builds the map for every page of the document, extract
 * looks elements up and onDocumentComplete clears the map before the next document.
 */
package com.dorsadex.nlp.uima.fe.onlinemodel;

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

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FeatureName(PageNumberFE.FEATURE_NAME)
public class PageNumberFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "pageNumber";
  private transient Map<T, List<Feature>> focusElementsFeatures;

  @OnInit
  public void onInit(CacheBuilder builder, Class<T> focusElementType) {
    this.focusElementsFeatures = new HashMap<>();

    builder.covered(focusElementType, Page.class);
  }

  @OnDocumentStart
  public void onDocumentStart(Document document, Class<T> focusElementType) {
    final Collection<Page> pages = document.findAll(Page.class);
    pages.forEach(
        page -> {
          // The page index is formatted as a decimal number after an underscore.
          final String featureName = String.format("%s_%d", FEATURE_NAME, page.getPageIndex());
          // One immutable list is built per page and shared by all elements on that page.
          final List<Feature> features = Collections.singletonList(new Feature(featureName, 1.));
          // put overwrites, so an element covered by more than one page keeps the page processed
          // last. An element on no page gets an empty collection from extract.
          document.findCovered(focusElementType, page)
              .forEach(element -> focusElementsFeatures.put(element, features));
        }
    );
  }

  @Override
  public Collection<Feature> extract(Document document, T focusElement) {
    return focusElementsFeatures.getOrDefault(focusElement, Collections.emptyList());
  }

  @OnDocumentComplete
  public void onDocumentComplete() {
    focusElementsFeatures.clear();
  }

}
