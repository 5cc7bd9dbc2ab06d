package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Cell token extractor using the XxN pattern from Utilities; keep this annotation,
 * FEATURE_NAME and getName identical.
 */
@FeatureName("XxN")
public class CellTokenXxNFE<F extends Element>
    extends BaseCellTokenFeatureExtractor<F> {
  public static final String FEATURE_NAME = "XxN";

  @Override
  protected String generatePatterns(String text) {
    return Utilities.getXxNPattern(text);
  }

  @Override
  protected String getName() {
    return FEATURE_NAME;
  }
}
