/*
 * Finds the first run of adjacent ASCII capital letters in an element's trimmed text and emits it
 * as one feature, "FstAdjCapChars=<run>", with weight 1.0. Text with no A–Z letter yields nothing.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@FeatureName(FirstAdjacentCapitalCharsFE.FEATURE_NAME)
public class FirstAdjacentCapitalCharsFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "FstAdjCapChars";
    private static final String UPPERCASE_LETTERS_REGEX = "([A-Z]+)";
    private static final Pattern UPPERCASE_LETTERS_PATTERN = Pattern.compile(UPPERCASE_LETTERS_REGEX);
    /**
     * Group 1 is the parenthesised run, which here equals the whole match.
     */
    private static final int NUMBER_SUBSTRING = 1;

    @Override
    public Collection<Feature> extract(Document document, F element) {
        final String text = element.getText().trim();

        // StringUtils.join concatenates its parts with no separator. For "abcDEFg HIJ", find()
        // stops at the first greedy run, giving "FstAdjCapChars=DEF".
        return findFirstUppercaseLetters(text).map(
                capitalRun -> Collections.singletonList(
                        new Feature(StringUtils.join(FirstAdjacentCapitalCharsFE.FEATURE_NAME, "=", capitalRun), 1.0)
                )
        ).orElse(Collections.emptyList());
    }

    private static Optional<String> findFirstUppercaseLetters(String text) {
        final Matcher matcher = UPPERCASE_LETTERS_PATTERN.matcher(text);
        if (matcher.find()) {
            return Optional.of(matcher.group(NUMBER_SUBSTRING));
        } else {
            return Optional.empty();
        }
    }
}
