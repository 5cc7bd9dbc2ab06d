/*
 * Keeps regex matches only when their text is an ISO 3166-1 alpha-2 or alpha-3 code. initialize
 * loads both code lists after the base set-up, and createElement uses them as a filter.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.dorsadex.nlp.uima.util.Iso31661;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseRegexNerAnnotator;

import java.util.HashSet;
import java.util.Set;

public class CountryCodeNerAnnotator extends BaseRegexNerAnnotator {

    protected Set<String> codes = new HashSet<>();

    public CountryCodeNerAnnotator(String elementType, String regexp) {
        super(elementType, regexp);
        this.useWholeMatch = false;
    }

    @Override
    public void initialize() {
        super.initialize();

        codes.addAll(Iso31661.getAlpha2Codes());
        codes.addAll(Iso31661.getAlpha3Codes());
    }

    @Override
    protected void createElement(Document document, ElementDTO e, String text) {
        // An exact, case-sensitive set lookup, so a match that is not a listed code creates no
        // element.
        if(codes.contains(e.getText())) {
            super.createElement(document, e, text);
        }
    }
}
