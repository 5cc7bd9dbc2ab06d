/*
 * Loads known SWIFT codes from two bundled resources into a static set, once at class
 * initialization. Each code is stored both whole and as its eight-character head, and the
 * four-character bank identifiers are derived from the stored codes. swiftCodeChecker grades
 * candidates against these sets and bankIdChecker tests bank identifiers. Both checkers are
 * created before the static block calls loadCodes, which works because the sets are filled in
 * place.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class SwiftCodes {

  private static final Set<String> swiftCodes = new HashSet<>();
  private static final Set<String> bankIds = new HashSet<>();
  
  
  // Country code: 0 -> O, location and branch: l, I, i -> 1
  private static String normalizeCode(String a) {
    // Example: "BANKG0lI" becomes "BANK" + "GO" + "11". Input must have at least six characters,
    // or substring throws StringIndexOutOfBoundsException.
    a = a.substring(0, 4) + RegexpUtils.replaceAll(a.substring(4, 6),"0", "O") + RegexpUtils.replaceAll(a.substring(6),"[lIi]", "1");
    return a;
  }
  
  /**
   * Storing the eight-character head as well lets an 11-character branch code also register its
   * head-office form; input must have at least eight characters.
   */
  private static void addCode(String a) {
    a = normalizeCode(a);
    swiftCodes.add( a );
    // Generic code
    swiftCodes.add( a.substring(0, 8));
  }
  
  private static void loadCodes() {
    try(BufferedReader r = Utils.getResourceAsStream("/SwiftCodes.csv")) {
      try(CSVParser p = new CSVParser(r, CSVFormat.RFC4180.withHeader())) {
        
        String swiftCode;
        for(CSVRecord record : p) {          
          // Only 8- or 11-character codes from the CSV are kept.
          if( (swiftCode = record.get("SwiftCode")).length() != 8 && swiftCode.length() != 11) continue;
          addCode(swiftCode);
        }
      }
    } catch(IOException ex) {
    }
    try(BufferedReader r = Utils.getResourceAsStream("/SwiftCodes.txt")) {
      String s;
      while ((s = r.readLine()) != null) {
        addCode(s);
      }
    } catch(IOException ex) {
      throw new SdkException(ex);
    }
    // Bank identifiers are the first four characters of every stored code, taken after both files
    // have loaded.
    bankIds.addAll( swiftCodes.stream().map(code -> code.substring(0, 4)).collect(Collectors.toList()) );
  }
  

  private static class Normalizer implements Preprocessor {
    public String preprocess(String a) {
      return a.toUpperCase();
    }
  }
  
  private static Normalizer swiftNormalizer = new Normalizer();
  
  public static final Checker swiftCodeChecker = new SwiftChecker();
  public static final DictionaryChecker bankIdChecker = new DictionaryChecker(bankIds, swiftNormalizer);
  
  static {
    loadCodes();
  }
    
  private static class SwiftChecker implements Checker {
    
    /**
     * Grades a candidate: 100 for an exact code, 90 when its eight-character head is known or its
     * branch is XXX, 80 when only its bank identifier is known. Scores below 90 are dropped if the
     * raw input contained a space. Normalization runs on the raw string before spaces are removed
     * and before uppercasing.
     */
    public int check(String a) {
      int rv = -1;
      
      String code = RegexpUtils.replaceAll(normalizeCode(a), " ", ""); // Remove in the middle

      code = swiftNormalizer.preprocess(code);

      // Example: with only "ABCDEF12" stored, "ABCDEF12345" scores 90 through its head, and
      // "ABCDEF99" scores 80 through bank "ABCD".
      if( SwiftCodes.swiftCodes.contains(code) ) rv = 100;
      else if( SwiftCodes.swiftCodes.contains(code.substring(0, 8)) ) rv = 90;
      else {
        if(code.substring(8).equals("XXX") ) rv = 90;
        else if(bankIdChecker.check(code.substring(0, 4)) >= 0) rv = 80; 
      }
      
      // Weak matches must not contain spaces
      if(rv < 90) {
        if(-1 != a.indexOf(' ')) rv = -1; 
      }
      
      return rv;
    }
  }
  
}
