/*
 * Tags text spans accepted by the shared country checker with the COUNTRY attribute.
 */
package com.dorsadex.nlp.ssi;

public class CountryExtractor extends GeneralizedExtractor {

  public CountryExtractor() {
    super(
            Countries.countryChecker,
            new WordSubsequences("[#/\\p{Space},!?:;*()+\\[\\]]+", 6),
            AccNum.AccNumAttr.COUNTRY);
  }
}
