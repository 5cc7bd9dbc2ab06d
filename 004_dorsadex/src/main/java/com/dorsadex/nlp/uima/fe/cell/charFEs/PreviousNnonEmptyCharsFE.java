package com.dorsadex.nlp.uima.fe.cell.charFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Extracts a specified number of characters ending with the first preceding non-empty symbol such as
 * the feature name equals PNnECh_{numOfChars} and feature value equals that substring of characters.
 */
@FeatureName(PreviousNnonEmptyCharsFE.FEATURE_NAME)
public class PreviousNnonEmptyCharsFE<F extends Element> extends BaseNnonEmptyCharsFE<F> {

  public static final String FEATURE_NAME = "PNnECh";


  public PreviousNnonEmptyCharsFE(int numOfChars) {
    super(numOfChars, FEATURE_NAME);
  }

  @Override
  final String selectChars(String documentText, int numOfChars, F element) {
    final int index;
    // An element at offset 0 has no preceding text.
    if ((index = element.getBegin()) == 0) {
      return null;
    }
    final int nonEmptyCharIndex;
    if ((nonEmptyCharIndex = FeatureExtractorsUtils.getIndexOfPreviousNonEmptyChar(documentText, index)) < 0) {
      return null;
    }
    // The window ends at the found character inclusive and is clamped at 0. Index 2 with a count
    // of 5 gives substring(0, 3).
    return documentText.substring(Math.max(nonEmptyCharIndex + 1 - numOfChars, 0), nonEmptyCharIndex + 1)
        .trim();
  }
}
