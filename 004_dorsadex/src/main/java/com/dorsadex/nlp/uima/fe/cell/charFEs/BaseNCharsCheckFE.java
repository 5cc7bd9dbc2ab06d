package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Each of concrete extractors extending this class resembles
 * extraction of feature if selected n chars of a processing cell/header
 * match a certain pattern.
 * <p>
 * Some of examples, of such classes are {@link AreFirstNCharCapitalizedFE}, {@link AreLastNCharNumbersFE}
 */
public abstract class BaseNCharsCheckFE<F extends Element> implements FeatureExtractor<F> {
  // extractor settings
  private final String featureName;
  /**
   * This count both selects the characters and forms the feature name suffix.
   */
  private final int numOfChars;

  // intermediate structures
  private transient List<Feature> extractedFeatures;


  BaseNCharsCheckFE(int numOfChars, String featureName) {
    this.numOfChars = numOfChars;
    this.featureName = featureName;
  }

  /**
   * Method to extract intermediate structures
   */
  @OnInit
  public void onInit(CacheBuilder builder, Class<F> aClass) {
    // The feature never varies per element, so one immutable list is built once and returned for
    // every match.
    extractedFeatures = Collections.singletonList(new Feature(buildFeatureName(), 1.0));
  }


  @Override
  public Collection<Feature> extract(Document document, F element) {
    // Trimming keeps surrounding whitespace from counting toward the selected characters.
    final String text = element.getText().trim();
    final String nChars = selectNChars(text, numOfChars);
    if (matchesPattern(nChars)) {
      return extractedFeatures;
    } else {
      return Collections.emptyList();
    }
  }

  private String buildFeatureName() {
    // For example, "AFNChC" with 3 gives "AFNChC_3".
    return String.format("%s_%s", this.featureName, this.numOfChars);
  }

  abstract boolean matchesPattern(String text);

  abstract String selectNChars(String text, int nChars);
}
