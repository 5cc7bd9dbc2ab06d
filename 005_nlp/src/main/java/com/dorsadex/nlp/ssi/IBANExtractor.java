/*
 * Finds IBANs by removing spaces from each candidate run of alphanumeric words and validating it
 * with IbanUtils.validateIBAN; valid ones get confidence 100.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.IbanUtils;

public class IBANExtractor extends GeneralizedExtractor {

  private static class IBANchecker implements Checker {
    
    // Delete spaces
    private static final Preprocessor normalizer = new SimplePreprocessor();
    
    public int check(String a) {

      return IbanUtils.validateIBAN( normalizer.preprocess(a) ) ? 100 : -1;

    }
  }
  
  public IBANExtractor() {
    super(
            new IBANchecker(),
            new WordSubsequences("[^\\p{Alnum}]+", 7),
            AccNum.AccNumAttr.IBAN);
  }
}
