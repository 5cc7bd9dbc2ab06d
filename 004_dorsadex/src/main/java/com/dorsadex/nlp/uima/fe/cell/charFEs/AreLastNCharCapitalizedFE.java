/*
 * Emits the single feature "ALNChC_n" (e.g. "ALNChC_3") when the characters chosen from the
 * trimmed element text by getLastNCharIncludingSelf are all upper-case letters.
 */
package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.nlp.uima.util.ExtractorsUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts feature if last {@code n} characters of a processing cell/header are all capitalized letters.
 */
@FeatureName(AreLastNCharCapitalizedFE.FEATURE_NAME)
public class AreLastNCharCapitalizedFE<F extends Element> extends BaseNCharsCheckFE<F> {
  public static final String FEATURE_NAME = "ALNChC";

  public AreLastNCharCapitalizedFE(int numOfChar) {
    super(numOfChar, FEATURE_NAME);
  }

  @Override
  final String selectNChars(String input, int nChars) {
    return ExtractorsUtil.getLastNCharIncludingSelf(input, nChars);
  }

  @Override
  final boolean matchesPattern(String input) {
    // StringUtils.isAllUpperCase rejects an empty string, and any digit, space or lower-case
    // letter fails the check.
    return StringUtils.isAllUpperCase(input);
  }
}
