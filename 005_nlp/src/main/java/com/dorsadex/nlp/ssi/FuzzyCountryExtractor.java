/*
 * Matches misspelled country names by bigram Dice similarity against each entry of
 * Countries.getCountries(), after the candidate is stripped of whitespace and uppercased. The
 * first country that passes either test ends the loop, so the set's iteration order decides which
 * score is returned.
 */
package com.dorsadex.nlp.ssi;

import com.google.common.collect.Multiset;
import com.dorsadex.nlp.ssi.util.DiceCoefficient;

import java.util.Set;

public class FuzzyCountryExtractor extends GeneralizedExtractor {

  public FuzzyCountryExtractor() {
    super(
            new FuzzyCountryChecker(),
            new WordSubsequences("[#/\\p{Space},!?:;*()+\\[\\]]+", 6),
            AccNum.AccNumAttr.COUNTRY);
  }

  private static class FuzzyCountryChecker implements Checker {

    public int check(String a) {
        int rv = -1;

        a = a.replaceAll("\\s+",  "").toUpperCase();
        Set<String> countries = Countries.getCountries();

        Multiset<String> aGrams = DiceCoefficient.splitIntoBigrams( a );

        // First test: candidates of at least six characters whose length is within one of the
        // country's need a score of 70 or more.
        for(String country : countries) {
          // Long enough and of about the same length
          if(a.length() >= 6 && Math.abs(a.length()-country.length()) <= 1) {
            // Example: a Dice score of 0.75 becomes 75, which passes the 70 threshold.
            rv = (new Double(100.0*DiceCoefficient.score(aGrams, DiceCoefficient.splitIntoBigrams(country) ))).intValue();
            if(rv >= 70) break;
            rv = -1;
          }

          // Second test: candidates of 5 to 10 characters that share their first and last
          // character with the country need a score of 60 or more.
          if(a.length() < 5 || a.length() > 10) continue;
          // Common prefix of length 1 and postfix of length 1
          if(!Utils.commonPrefix(country, a, 1)) continue;
          if(!Utils.commonSuffix(country, a, 1)) continue;
          rv = (new Double(100.0*DiceCoefficient.score(aGrams, DiceCoefficient.splitIntoBigrams(country) ))).intValue();
          if(rv < 60) {
            rv = -1;
            continue; 
          }

          break;
        }

        return rv;

    }
  }
}
