/*
 * Loads a bundled country dictionary once at class load into three index-aligned lists, where
 * position i in each list refers to the same row of the file.
 */
package com.dorsadex.nlp.uima.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class Iso31661 {
  private static final String COUNTRY_NAME_DICTIONARY = "/dictionary/countries.csv";
  private static final List<String> countryNames = new ArrayList<>();
  private static final List<String> alpha2Codes = new ArrayList<>();
  private static final List<String> alpha3Codes = new ArrayList<>();

  static {
      // The format has no header, so every row, including the first, is taken as data and must
      // have at least three columns.
      try(CSVParser csvParser = new CSVParser(
              new InputStreamReader(Iso31661.class.getResourceAsStream(COUNTRY_NAME_DICTIONARY),
                      StandardCharsets.UTF_8), CSVFormat.DEFAULT)){
          for(CSVRecord row : csvParser){
              countryNames.add(row.get(0));
              alpha2Codes.add(row.get(1));
              alpha3Codes.add(row.get(2));
          }
      } catch(IOException e) {
          // A read failure aborts class initialization, so every later use of the class fails too.
          throw new Iso31661InitializationException("Error reading resource" + 
                  COUNTRY_NAME_DICTIONARY, e);
      }
  }

  private static class Iso31661InitializationException extends RuntimeException {
      Iso31661InitializationException(String message, Throwable cause) {
          super(message, cause);
      }
  }
  
  private Iso31661() {
  }

  /**
   * Returns ISO 3166 country names list
   * 
   * @return list of country names
   */
  public static List<String> getCountryNames() {
    // Returns the shared list itself, so any change made through it is seen by all callers and
    // affects the index match with the code lists.
    return countryNames;
  }

  /**
   * Returns list of two-letter alpha codes from ISO 3166, in the order of the country names list
   * 
   * @return list of ISO 3166 alpha-2 codes
   */
  public static List<String> getAlpha2Codes() {
    return alpha2Codes;
  }

  /**
   * Returns list of three-letter alpha codes from ISO 3166, in the order of the country names list
   * 
   * @return list of ISO 3166 alpha-3 codes
   */
  public static List<String> getAlpha3Codes() {
    return alpha3Codes;
  }
}
