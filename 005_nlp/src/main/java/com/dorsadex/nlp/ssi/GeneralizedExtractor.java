package com.dorsadex.nlp.ssi;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Checks each candidate substring of the text and collects
 * the non-overlapping ones accepted by the checker.
 */
public class GeneralizedExtractor implements Extractor {
  private Checker checker;
  private PretenderBuilder pretenders;
  private AccNum.AccNumAttr accNumAttr;
  

  
  GeneralizedExtractor(Checker checker, PretenderBuilder pretenders, AccNum.AccNumAttr accNumAttr) {
    this.checker = checker;
    this.pretenders = pretenders;
    this.accNumAttr = accNumAttr;
  }
  
  /**
   * Candidates are tried in builder order, and the first accepted one wins any overlap. Any score
   * of zero or more accepts. Candidates come from the original text, but each is located in the
   * text with earlier hits blanked.
   */
  public List<AccNum> extract(String text) {
    List<AccNum> rv = new ArrayList<>();
    
    int confidence;
    for( String pretender : pretenders.get(text)) {

      if( (confidence = checker.check(pretender)) < 0 ) continue;
      
      AccNum accNum = AccNum.getAccNumInstance(text, pretender);
      if(accNum == null) continue;
      if( Utils.intersects(accNum, rv) ) continue;
      
      accNum.setAccNumAttr(accNumAttr);
      accNum.setConfidence( confidence );
      rv.add( accNum );
      // There can be overlapping AccNum-s
      // and we must not double-count them
      text = Utils.extracted2Spaces(text, accNum);
    }
    
    return rv;
  }
}
