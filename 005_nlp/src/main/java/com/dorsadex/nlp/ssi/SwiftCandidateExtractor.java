/*
 * Flags candidates shaped like a SWIFT code with branch XXX: four uppercase letters, four
 * uppercase letters or digits, then XXX. No dictionary is consulted and no preprocessing is
 * applied, so spaced input cannot match.
 */
package com.dorsadex.nlp.ssi;

import java.util.regex.Pattern;

public class SwiftCandidateExtractor extends GeneralizedExtractor {
  
  private static final RegexpChecker checker = 
          new RegexpChecker(
                  Pattern.compile("^" + // Start

                          "\\p{Upper}{4}[\\p{Upper}\\p{Digit}]{4}" + // 4 letters followed by 4 letters or digits

                          "XXX" +  // Branch code
                         
                          "$") // end
                  ,
                  null
          );

  
  public SwiftCandidateExtractor() {
    super(
            checker,
            new WordSubsequences("[^\\p{Alnum}]+", 4),
            AccNum.AccNumAttr.SWIFT_CANDIDATE);
  }
}
