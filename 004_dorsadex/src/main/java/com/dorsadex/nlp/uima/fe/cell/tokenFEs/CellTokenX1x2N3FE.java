package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Cell token extractor using the X1x2N3 pattern from Utilities; keep this annotation,
 * FEATURE_NAME and getName identical.
 */
@FeatureName("X1x2N3")
public class CellTokenX1x2N3FE<F extends Element>
    extends BaseCellTokenFeatureExtractor<F> {
  public static final String FEATURE_NAME = "X1x2N3";

  @Override
  protected String generatePatterns(String text) {
    return Utilities.getX1x2N3Pattern(text);
  }

  @Override
  protected String getName() {
    return FEATURE_NAME;
  }
}
