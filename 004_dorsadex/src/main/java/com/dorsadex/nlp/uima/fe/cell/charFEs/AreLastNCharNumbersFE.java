package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.nlp.uima.util.ExtractorsUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Extracts feature if last {@code numOfChar} characters of a processing cell/header
 * are numbers.
 *
 * <p>
 *
 * E.g. on "2345" with 2 gramm it will generate feature "ALNChN"
 */
@FeatureName(AreLastNCharNumbersFE.FEATURE_NAME)
public class AreLastNCharNumbersFE<F extends Element> extends BaseNCharsCheckFE<F> {
  public static final String FEATURE_NAME = "ALNChN";

  public AreLastNCharNumbersFE(int numOfChar) {
    // numOfChar also becomes the feature suffix, e.g. "ALNChN_2" for 2.
    super(numOfChar, FEATURE_NAME);
  }

  @Override
  final String selectNChars(String input, int nChars) {
    return ExtractorsUtil.getLastNCharIncludingSelf(input, nChars);
  }

  @Override
  final boolean matchesPattern(String input) {
    // Any letter or space among the selected characters fails the check.
    return ExtractorsUtil.isAllDigit(input);
  }
}
