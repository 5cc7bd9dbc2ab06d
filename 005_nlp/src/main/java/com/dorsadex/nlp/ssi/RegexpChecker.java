/*
 * Gives confidence 100 when the pattern is found anywhere in the optionally preprocessed string,
 * else -1, so patterns must be anchored to match whole strings.
 */
package com.dorsadex.nlp.ssi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpChecker implements Checker {
 
  private Pattern pattern;
  private Preprocessor preprocessor;
  
  RegexpChecker(Pattern pattern, Preprocessor preprocessor) {
    this.pattern = pattern;
    this.preprocessor = preprocessor;
  }
    
  public int check(String a) {
    int rv = -1;

    if(preprocessor != null) a = preprocessor.preprocess(a);
        
    Matcher m = pattern.matcher(a);
    if(m.find() ) return 100;

      return rv;
    }
}
