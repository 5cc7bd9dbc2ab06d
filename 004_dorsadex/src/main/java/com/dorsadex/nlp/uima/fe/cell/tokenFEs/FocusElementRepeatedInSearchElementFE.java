/*
 * For each element of a search class chosen at construction, counts how often the text of every
 * focus element inside it occurs in the search element's text. Texts are only trimmed, so matching
 * is case-sensitive, unlike the table, page and document variants. onStart maps each focus element
 * to a single TRIR_<text> feature whose weight is the substring count. extract returns that
 * feature, and onComplete clears the map.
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

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Calculates how often the text of a focus element is repeated in the text of its enclosing {@code SEARCH} element.</p>
 * <p>If focus element doesn't exist in document as {@code SEARCH}'s child, the extractor returns empty collection.</p>
 */
@FeatureName("TRIR")
public class FocusElementRepeatedInSearchElementFE<SEARCH extends Element, FOCUS extends Element>
    implements FeatureExtractor<FOCUS> {
  public static final String FEATURE_NAME = "TRIR";
  /**
   * The enclosing element type that focus elements are counted against; it is fixed per extractor
   * instance.
   */
  private final Class<SEARCH> searchClass;
  /**
   * Also created by init, which replaces this map before the first document.
   */
  private transient Map<FOCUS, List<Feature>> featureMap = new HashMap<>();

  public FocusElementRepeatedInSearchElementFE(Class<SEARCH> searchClass) {
    this.searchClass = searchClass;
  }

  @OnInit
  public void init(CacheBuilder cacheBuilder, Class<FOCUS> focusClass) {
    // Registers the focus/search pairing with the cache builder, using the search class given to
    // the constructor.
    cacheBuilder.bidirectional(focusClass, searchClass);
    featureMap = new HashMap<>();
  }

  @OnDocumentStart
  public void onStart(Document document, Class<FOCUS> focusClass) {
    Collection<SEARCH> searches = document.findAll(searchClass);
    searches
        .forEach(searchElement -> {
          String searchText = normalizedText(searchElement);
          // Focus elements are gathered within each search element, so a focus outside every
          // search element gets no feature.
          List<FOCUS> focuses = ElementExtractorUtil.findAllFocusElements(document, focusClass, searchElement);
          focuses.forEach(focus -> {
            Feature feature = toRepeatFeature(focus, searchText);
            // A focus element found under several search elements keeps the feature from the one
            // visited last.
            featureMap.put(focus, Collections.singletonList(feature));
          });
        });
  }

  @Override
  public Collection<Feature> extract(Document document, FOCUS focusElement) {
    // Returns an empty list for focus elements that were not reached in onStart.
    return featureMap.getOrDefault(focusElement, Collections.emptyList());
  }

  @OnDocumentComplete
  public void onComplete() {
    featureMap.clear();
  }

  private Feature toRepeatFeature(FOCUS element, String searchText) {
    String elementText = normalizedText(element);
    // Example: search text "Net 5 Net" with focus "Net" gives 2, while focus "net" gives 0, and a
    // weight-0 feature is still returned.
    int repeats = StringUtils.countMatches(searchText, elementText);
    return new Feature(StringUtils.join(FEATURE_NAME, "_", elementText), repeats);
  }

  /**
   * Only surrounding whitespace is removed; letter case is kept.
   */
  private static <T extends Element> String normalizedText(T ele) {
    return ele.getText().trim();
  }

}
