package com.dorsadex.nlp.uima.annotator.ie;

/**
 * Removes &lt;charRecVariants&gt; elements from OCR content.
 */
public class OcrVariantsRemover extends ElementCleaner {

  public OcrVariantsRemover() {
    // The element is dropped together with everything inside it, not just its tags.
    removeElement("charRecVariants");
  }


}
