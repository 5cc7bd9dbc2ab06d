package com.dorsadex.nlp.ssi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Returns the union of results from inner extractors.
 * Text found by one extractor is blanked out before the next one runs.
 * <p>
 * An exclusive extractor does not perform any processing itself
 */
public class ExclusiveExtractor implements Extractor {
  private List<Extractor> extractors;
  
  /**
   * Here extractors stays null, so setExtractors must be called before extract.
   */
  public ExclusiveExtractor() {}
  public ExclusiveExtractor(Extractor ...a) {
    extractors = Arrays.asList(a);
  }
  public List<Extractor> getExtractors() { return extractors; }
  public void setExtractors(List<Extractor> extractors) { this.extractors = extractors; }
  
  public List<AccNum> extract(String a) {
    List<AccNum> rv = new ArrayList<>();

    // We must not leave traces of text we have found
    for( Extractor e : extractors ) {
      
      // Extractors run in list order, so earlier ones take priority over text a later one would
      // find.
      List<AccNum> c = e.extract(a);
      if( c == null || c.isEmpty() ) continue;
            

      rv.addAll(c);
      // Later extractors see this text with found items blanked. The loop stops once only spaces
      // and underscores remain.
      a = Utils.extracted2Spaces(a, c);
      // Nothing left to extract.
      if( a.replace("_", "").trim().isEmpty() ) break;
    }
    
    return rv;
  }
}
