package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.nlp.uima.util.ExtractorsUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Extracts feature if last {@code numOfChar} characters of a processing cell/header
 * are capitalized alphabet characters or numbers.
 */
@FeatureName(AreLastNCharNumbersAndCapitalizedFE.FEATURE_NAME)
public class AreLastNCharNumbersAndCapitalizedFE<F extends Element> extends BaseNCharsCheckFE<F> {
  public static final String FEATURE_NAME = "ALNChCN";

  public AreLastNCharNumbersAndCapitalizedFE(int numOfChar) {
    // numOfChar also becomes the feature suffix, e.g. "ALNChCN_2" for 2.
    super(numOfChar, FEATURE_NAME);
  }

  @Override
  final String selectNChars(String input, int nChars) {
    return ExtractorsUtil.getLastNCharIncludingSelf(input, nChars);
  }

  @Override
  final boolean matchesPattern(String input) {
    // Upper-case letters and digits may be mixed at the end, e.g. "A9".
    return ExtractorsUtil.isAllUpperCaseOrDigit(input);
  }
}
