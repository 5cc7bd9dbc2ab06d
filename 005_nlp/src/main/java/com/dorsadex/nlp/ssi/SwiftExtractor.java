/*
 * Finds SWIFT codes in two stages. A regex gate on the space-stripped candidate requires four
 * uppercase letters or digits, an ISO country code, two location characters and an optional
 * three-character branch. Candidates that pass are graded by SwiftCodes.swiftCodeChecker.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.WordPattern;

import java.util.Locale;
import java.util.regex.Pattern;

public class SwiftExtractor extends GeneralizedExtractor {

  private static class SwiftChecker implements Checker {
  
//  [\p{Upper}\p{Digit}]{4}(..) - bank code followed by country code
    
   private static RegexpChecker reChecker;
  
    static {

    final StringBuilder s = new StringBuilder("[\\p{Upper}\\p{Digit}]{4}(");
    // 0 and O are often mixed in country codes
    for( String c : Locale.getISOCountries()) s.append(c.replace("O", "[O0]")).append("|");
    s.append("006fe0d3376c99721f4f6982baefbb0d)")
    .append("[\\p{Upper}\\p{Digit}li]{2}")
    // Optional branch code
    .append("([\\p{Upper}\\p{Digit}li]{3})?");
    
    Pattern pattern = WordPattern.compile("^" + // Start
                    "(" + s + ")$");
    reChecker = new RegexpChecker(pattern, new SimplePreprocessor());
    
     }
    
   
    
    public int check(String a) {
      int rv = -1;
      // The gate guarantees at least eight characters after space removal, which the substring
      // calls in swiftCodeChecker rely on.
      if( reChecker.check(a) == -1) return rv;
      return SwiftCodes.swiftCodeChecker.check(a);      
    }
    
  }
    
  public SwiftExtractor() {
    super(
            new SwiftChecker(),
            new WordSubsequences("[^\\p{Alnum}]+", 4),
            AccNum.AccNumAttr.SWIFT);
  }
}
