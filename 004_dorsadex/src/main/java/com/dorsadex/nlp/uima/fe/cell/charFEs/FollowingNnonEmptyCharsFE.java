package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Extracts a specified number of characters beginning with the first non-empty symbol such as
 * the feature name equals FNnECh_{numOfChars} and feature value equals that substring of characters.
 */
@FeatureName(FollowingNnonEmptyCharsFE.FEATURE_NAME)
public class FollowingNnonEmptyCharsFE<F extends Element> extends BaseNnonEmptyCharsFE<F> {

  public static final String FEATURE_NAME = "FNnECh";

  public FollowingNnonEmptyCharsFE(int numOfChars) {
    super(numOfChars, FEATURE_NAME);
  }

  @Override
  final String selectChars(String documentText, int numOfChars, F element) {
    final int followingNonEmptyCharIndex;
    // The search starts at the element's end. A negative index means no non-empty character
    // exists, and a match on the very last character also yields nothing.
    if ((followingNonEmptyCharIndex = FeatureExtractorsUtils.getIndexOfFollowingNonEmptyChar(documentText, element.getEnd()))
        < 0 || followingNonEmptyCharIndex == documentText.length() - 1) {
      return null;
    }
    // The end is clamped to the text length. Text of length 10 with index 7 and a count of 5 gives
    // substring(7, 10).
    return documentText.substring(
        followingNonEmptyCharIndex,
        Math.min(documentText.length(), followingNonEmptyCharIndex + numOfChars)).trim();
  }
}
