/*
 * Deletes every ordinary space so grouped codes compare as one token.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;

public class SimplePreprocessor implements Preprocessor {
  public String preprocess(String a) {
    return RegexpUtils.replaceAll(a, " ", "");
  }
}
