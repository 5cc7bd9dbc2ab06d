package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts feature representing element's character separator layout.
 * E.g. if character separator is '/' and it's metadata cell equals "10/23/2017",
 * the feature generated will be "ChSepPtn_/=2/2/4"
 */
public class CharSeparatorPatternFE<F extends Element> implements FeatureExtractor<F> {
  public static final String FEATURE_NAME = "ChSepPtn";
  private final int separatorCharIndex;

  private final String featureName;

  public CharSeparatorPatternFE(char separator) {
    // The separator is part of the name, so each separator gets its own feature family, e.g.
    // "ChSepPtn_/".
    this.featureName = String.format("%s_%s", FEATURE_NAME, separator);
    this.separatorCharIndex = separator;
  }

  @Override
  public Collection<Feature> extract(Document doc, F element) {
    final String text = element.getText().trim();
    // The separator is stored as its char code and cast back here.
    final char separator = (char) separatorCharIndex;
    // Adjacent separators count as one and empty groups are dropped, so "10//23" gives "2/2"
    // rather than "2/0/2".
    final String[] groups = StringUtils.split(text, separator);

    if (groups.length > 1) {
      return formatPatternFeatureValue(formatPatternValue(groups, separator));
    }

    return Collections.emptyList(); // if there are not at least 2 tokens, this feature makes no sense
  }

  private String formatPatternValue(String[] groups, char separator) {
    final StringBuilder sb = new StringBuilder();
    for (final String token : groups) {
      sb.append(token.length()).append(separator);
    }
    // The loop adds a trailing separator that is removed here, so "2/2/4/" becomes "2/2/4".
    return StringUtils.removeEnd(sb.toString(), String.valueOf(separator));
  }

  private Collection<Feature> formatPatternFeatureValue(String pattern) {
    return Collections.singletonList(new Feature(this.featureName + "=" + pattern, 1.0));
  }
}
