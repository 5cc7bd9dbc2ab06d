/*
 * Turns a feature whose name ends in "=<number>" into a feature named by the part before the "="
 * and valued by that number. Names that start with any context prefix plus "_", and names that do
 * not match the pattern, come back unchanged.
 */
package com.dorsadex.nlp.uima.feature.adapter;

import com.dorsadex.vds.nlp.fe.context.ShortContextName;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContinuousFeatureAdapter {
    private static final String NUMBER_GROUP_NAME = "numberGroup";
    private static final Pattern continuousFeaturePattern = Pattern.compile(String.format("^.+=(?<%s>-?\\d+\\.?\\d*)$", NUMBER_GROUP_NAME));

    public Feature convert(Feature feature) {
        String name = feature.getName();

        if(ShortContextName.ALL_CONTEXT_FEATURE_NAME_PREFIXES.stream()
                .anyMatch(prefix -> name.startsWith(prefix+"_"))) {
            return feature;
        }

        Matcher matcher = continuousFeaturePattern.matcher(name);

        if(!matcher.matches()) {
            return feature;
        }
        // For example, "width=3.14159265" yields value 3.1415927 after rounding half-up to 7
        // decimals. It also yields the base name "width", because the "-1" below drops the "=".
        // The greedy ".+" means "a=b=5" keeps "a=b" as its base name.
        final double continuousFeatureValue = new BigDecimal(matcher.group(NUMBER_GROUP_NAME))
                .setScale(7, RoundingMode.HALF_UP)
                .doubleValue();
        final String baseFeatureName = name.substring(0, matcher.start(NUMBER_GROUP_NAME) - 1);

        return new Feature(baseFeatureName, continuousFeatureValue);
    }
}
