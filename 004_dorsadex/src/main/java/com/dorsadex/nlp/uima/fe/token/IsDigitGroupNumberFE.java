/*
 * Flags text containing a number written as digit groups, optionally led by a currency sign, and
 * returns one IDGN feature with weight 1.0. One regex is compiled twice: once anchored for
 * whole-string matching and once unanchored for searching inside text. The flag chosen at
 * construction, true by default, picks which one is used.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@FeatureName(IsDigitGroupNumberFE.FEATURE_NAME)
public class IsDigitGroupNumberFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "IDGN";

    // digit groups with an optional currency sign, separated by ',' or '.'
    private static final String NUMBER_REGEX = "(?<=[^\\d,.]|^)(?>(?:\\s*[€£₤$￥¥]\\s*)?[0-9]{1,3}([,.]?[0-9]{1,3})*)(?=\\D|$)";
    /**
     * The lookbehind requires the match to start at the beginning of the text or after a character
     * other than a digit, comma or dot. The atomic group then takes an optional currency sign with
     * surrounding whitespace, 1–3 digits, and repeats of an optional separator followed by 1–3
     * digits. So "$1,234.56", and even "123456", match.
     */
    private static final Pattern NUMBER_PATTERN_PARTIAL_STRING = Pattern.compile(NUMBER_REGEX, Pattern.CASE_INSENSITIVE);
    private static final Pattern NUMBER_PATTERN_WHOLE_STRING = Pattern.compile("^" + NUMBER_REGEX + "$", Pattern.CASE_INSENSITIVE);

    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);
    private final boolean matchToWholeString;

    private transient List<Feature> features;

    public IsDigitGroupNumberFE() {
        matchToWholeString = true;
    }

    public IsDigitGroupNumberFE(final boolean matchToWholeString) {
        this.matchToWholeString = matchToWholeString;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> fType) {
        features = Collections.singletonList(FEATURE);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        // On the anchored pattern, find() amounts to a full match. On the unanchored one, "Total
        // 12.50 due" is found.
        return getNumberPattern().matcher(element.getText()).find() ?
                features : Collections.emptyList();
    }

    private Pattern getNumberPattern() {
        return matchToWholeString ? NUMBER_PATTERN_WHOLE_STRING : NUMBER_PATTERN_PARTIAL_STRING;
    }
}
