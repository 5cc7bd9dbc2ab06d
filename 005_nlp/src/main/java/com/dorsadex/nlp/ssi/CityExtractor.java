/*
 * Plugs cityChecker, a WordSubsequences splitter on the delimiter pattern with 5, and the CITY
 * attribute into GeneralizedExtractor.
 */
package com.dorsadex.nlp.ssi;

public class CityExtractor extends GeneralizedExtractor {
    private static final String DELIMITER_REGEX = "(?:[#\\/\\s,.!?:;*{}()+\\[\\]\\\"-])+|(?:'[?>sS]\\s+)+";

    public CityExtractor() {
        super(Cities.cityChecker, new WordSubsequences(DELIMITER_REGEX, 5), AccNum.AccNumAttr.CITY);
    }

}
