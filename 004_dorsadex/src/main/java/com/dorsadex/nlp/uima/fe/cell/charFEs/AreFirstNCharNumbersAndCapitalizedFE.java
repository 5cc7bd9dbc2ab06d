package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.nlp.uima.util.ExtractorsUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Extracts feature if first {@code numOfChar} characters of a processing cell/header
 * are capitalized alphabet characters or numbers.
 *
 * <p>
 *
 * E.g. on "ACount" it will return feature "AFNChCN"   (any A-Z)
 * on "22ACount" it will return feature "AFNChCN"      (any A-Z)
 * on "0AB" it will return feature "AFNChCN"           (any 0-9)
 * on "9" it will return feature "AFNChCN"             (any 0-9)
 *
 */
@FeatureName(AreFirstNCharNumbersAndCapitalizedFE.FEATURE_NAME)
public class AreFirstNCharNumbersAndCapitalizedFE<F extends Element> extends BaseNCharsCheckFE<F> {
  public static final String FEATURE_NAME = "AFNChCN";

  public AreFirstNCharNumbersAndCapitalizedFE(int numOfChar) {
    // numOfChar also becomes the feature suffix, e.g. "AFNChCN_2" for 2.
    super(numOfChar, FEATURE_NAME);
  }

  @Override
  final String selectNChars(String input, int nChars) {
    return ExtractorsUtil.getFirstNCharIncludingSelf(input, nChars);
  }

  @Override
  final boolean matchesPattern(String input) {
    // Upper-case letters and digits may be mixed, so "22" and "0A" both pass, while any lower-case
    // letter fails.
    return ExtractorsUtil.isAllUpperCaseOrDigit(input);
  }
}
