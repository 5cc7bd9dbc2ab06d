package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Extracts currency codes and currency names found in the currency dictionaries.
 */
public class CurrencyExtractor extends GeneralizedExtractor {

  /**
   * Filled once by the static initializer. Entries are stored already normalized, so lookups must
   * normalize the same way.
   */
  private static final Set<String> currencies = new HashSet<>();
  
  // We must use the same normalizer for the dictionary and for the candidates
  private static final Preprocessor normalizer = new CurrencyNormalizer();
  
  /**
   * Only a name with at least two '(' loses text; a name with a single '(' keeps its bracketed
   * part.
   */
  private static class CurrencyNormalizer implements Preprocessor {
    public String preprocess(String a) {
      String b = a.toUpperCase(); // In case currency name is written in lowercase
      // Drop everything from the first '(' to the last '('
      b = RegexpUtils.replaceAll(b, "[(].*[(]", "");
      // There can be spaces in names
      b = RegexpUtils.replaceAll(b, " ", "");
      return b;
    }
  }
  
  private static void addCurrency(String a) {
    currencies.add( normalizer.preprocess(a) );
  }
  
  private static class CurrencyChecker extends DictionaryChecker {
    CurrencyChecker() {
      super(currencies, normalizer);
    }
    
    public int check(String a) {
      int rv = -1;
      
      // Three-letter candidates are looked up without normalization, so only an exact uppercase
      // code scores 100.
      if( a.length() == 3 ) {
        if( super.getDictionary().contains(a) ) rv = 100;
        return rv;
      }
      
      // A score of zero still counts as a hit, since extractors reject only negative scores. For
      // example "US D" normalizes to "USD", matches, and keeps 0.
      rv = super.check(super.getPreprocessor().preprocess(a)) >= 0 ? 0 : -1;
      // Short names containing spaces keep zero confidence
      if( rv >= 0 && 
          (-1 == a.indexOf( ' ') || a.length() > 5) ) {
        rv = 100;
      }
      
      return rv; 
    }
  
  }
  
  private static final Checker checker = new CurrencyChecker();

  static {
    // Must stay below the normalizer field, which addCurrency uses. An IOException here makes
    // class initialization fail.
    loadCurrencies();
  }
  
  public CurrencyExtractor() {
    super(
        checker,
        new WordSubsequences("[#/\\p{Space},!?:;*()+\\[\\]]+", 4),
        AccNum.AccNumAttr.CURRENCY);
  }
  
  private static void loadCurrencies() {
    try(BufferedReader r = Utils.getResourceAsStream("/Currencies_ISO4217.csv")) {
      try(CSVParser p = new CSVParser(r, CSVFormat.RFC4180.withHeader())) {
        for(CSVRecord record : p) {
          // Both the code and the full name become dictionary entries. The CSV header must have
          // "Code" and "Currency" columns.
          addCurrency(record.get("Code").trim() );
          addCurrency(record.get("Currency") );
        }
      }
    } catch(IOException ex) {
      throw new SdkException(ex);
    }
    try(BufferedReader r = Utils.getResourceAsStream("/Currencies.txt")) {
      String s;
      while ((s = r.readLine()) != null) {
        addCurrency(s);
      }
    } catch(IOException ex) {
      throw new SdkException(ex);
    }
    
  }
  
}
