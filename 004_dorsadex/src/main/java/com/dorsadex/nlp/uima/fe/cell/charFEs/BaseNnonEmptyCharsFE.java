/*
 * Emits at most one feature, formatted name_n=value with weight 1.0, whose value a subclass
 * selects from the whole document text relative to the element.
 */
package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Each of concrete extractors extending this class resembles
 * extraction of a specified number of characters beginning with the first non-empty symbol to feature
 *
 * <p>
 *
 * @see PreviousNnonEmptyCharsFE
 * @see FollowingNnonEmptyCharsFE
 */
public abstract class BaseNnonEmptyCharsFE<F extends Element> implements FeatureExtractor<F> {

  private final String featureName;
  private final int numOfChars;

  BaseNnonEmptyCharsFE(int numOfChars, String featureName) {
    this.numOfChars = numOfChars;
    this.featureName = featureName;
  }

  @Override
  public Collection<Feature> extract(Document document, F element) {
    // A zero or negative count yields no feature before any text is read.
    if (numOfChars <= 0) {
      return Collections.emptyList();
    }
    final String value;
    // isBlank covers both a null return and an all-whitespace selection.
    if (StringUtils.isBlank(value = selectChars(document.getText(), numOfChars, element))) {
      return Collections.emptyList();
    }
    return Collections.singletonList(new Feature(formatFeatureValue(value), 1.0));
  }

  /**
   * With name "PNnECh", count 3 and value "abc" this yields "PNnECh_3=abc".
   */
  private String formatFeatureValue(String value) {
    return new StringBuilder().append(featureName).append("_").append(numOfChars).append("=").append(value).toString();
  }

  /**
   * Gets the full document text rather than the element's, so subclasses can read characters
   * outside the element's span; may return null.
   */
  abstract String selectChars(String documentText, int numOfChars, F element);
}
