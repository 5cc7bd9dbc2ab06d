/*
 * Tests an element's text, trimmed of surrounding whitespace, against a regular expression that
 * must fit the whole text, and on a match returns one feature with weight 1.0 under the configured
 * name. The constructor only stores the name and the regex. The @OnInit hook builds the shared
 * one-feature list and compiles the pattern, so it has to run before extract, which would
 * otherwise use a null pattern. Static factories supply ready-made capital-letter patterns and a
 * generic one.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Extracts a feature from element text based on regex pattern. If the trimmed element text matches RegEx then the feature is assigned to the element.
 */
public class ElementTextRegexFE<F extends Element> implements FeatureExtractor<F> {

    private final String featureName;
    private final String coveredTextRegex;

    private transient List<Feature> features;

    private transient Pattern coveredTextPattern;

    public ElementTextRegexFE(final String featureName, final String coveredTextRegex) {

        this.featureName = featureName;
        this.coveredTextRegex = coveredTextRegex;
    }

    @OnInit
    public void onInit() {

        features = Collections.singletonList(
                new Feature(featureName, 1.0)
        );

        coveredTextPattern = Pattern.compile(coveredTextRegex);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        // matches() needs the whole trimmed text to fit, not just a substring. Whitespace-only
        // text trims to empty and fails every built-in pattern, since each needs at least one
        // character.
        if (coveredTextPattern.matcher(element.getText().trim()).matches()) {
            return features;
        }
        return Collections.emptyList();
    }

    public static ElementTextRegexFE isAllTextCapitalizedFE(){
        // "[^a-z]+" excludes only ASCII lowercase, so "ABC", "A-1" and "123" all match while "Abc"
        // does not.
        return new ElementTextRegexFE<Element>(
                "ATC",
                "[^a-z]+"
        );
    }

    public static ElementTextRegexFE isCapitalCharAndNumberOnlyFE(){
        // The two lookaheads demand at least one digit and one capital letter: "A1" matches, but
        // "AB" and "12" do not.
        return new ElementTextRegexFE<Element>(
                "IsCapitalCharAndNumberOnly",
                "(?=.*\\d)(?=.*[A-Z])[A-Z0-9]+"
        );
    }

    public static ElementTextRegexFE isCapitalCharOrNumberOrHyphenOnlyFE(){
        return new ElementTextRegexFE<Element>(
                "IsCapitalCharNumberHyphen",
                "[A-Z0-9—\\-]+"
        );
    }

    public static ElementTextRegexFE isCapitalCharOrNumberOrHyphenOrStarOnlyFE(){
        return new ElementTextRegexFE<Element>(
                "IsCapitalCharNumberHyphenStar",
                "[A-Z0-9—*\\-]+"
        );
    }

    /**
     * The feature name embeds the raw regex, so "\d+" yields "Regex_\d+". A malformed regex fails
     * only when onInit compiles it, not here.
     */
    public static ElementTextRegexFE isRegexpFE(String regex){
        return new ElementTextRegexFE<Element>(
                "Regex_" + regex,
                regex
        );
    }
}
