package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.nlp.uima.util.ExtractorsUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts feature if first {@code numOfChar} characters of a processing cell/header
 * are capitalized alphabet characters.
 *
 * <p>
 *
 * E.g. on "ACount" it will return feature "AFNChC"
 */
@FeatureName(AreFirstNCharCapitalizedFE.FEATURE_NAME)
public class AreFirstNCharCapitalizedFE<F extends Element> extends BaseNCharsCheckFE<F> {
  public static final String FEATURE_NAME = "AFNChC";

  public AreFirstNCharCapitalizedFE(int numOfChar) {
    // numOfChar also becomes the feature suffix, e.g. "AFNChC_3" for 3.
    super(numOfChar, FEATURE_NAME);
  }

  @Override
  final String selectNChars(String input, int nChars) {
    return ExtractorsUtil.getFirstNCharIncludingSelf(input, nChars);
  }

  @Override
  final boolean matchesPattern(String input) {
    // Digits, spaces and an empty selection all fail this check, because only upper-case letters
    // pass.
    return StringUtils.isAllUpperCase(input);
  }
}
