package com.dorsadex.nlp.uima.util;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.text.StringSubstitutor;

public class ParameterResolver {
    /**
     * The whole value must be exactly one ${name} with no '$' inside. "${limit}" matches, but "a
     * ${limit}" and "${a}${b}" do not.
     */
    private static final String SINGLE_PLACEHOLDER_REGEX = "^\\$\\{[^\\$]*\\}$";
    private static final Pattern SINGLE_PLACEHOLDER = Pattern.compile(SINGLE_PLACEHOLDER_REGEX);

    private ParameterResolver() {
    }

    /**
     * Resolves a single parameter
     * Simple strings will be interpolated
     * Strings with a single placeholder "${parameter}" will be replaced with the actual parameter value. The parameter does not need to be a String.
     * Parameters do not support nested parameterization
     *
     * @param parameter  parameter value to resolve
     * @param parameters available parameter values
     * @return resolved value
     */
    @SuppressWarnings("unchecked")
    public static <T> T resolveParameter(T parameter, Map<String, Object> parameters) {
        // Guava's ImmutableMap rejects null values, so a null parameter throws
        // NullPointerException.
        return (T) resolveParameters(ImmutableMap.of("key", parameter), parameters).get("key");
    }

    /**
     * Resolves map of parameters
     * Simple strings will be interpolated
     * Strings with a single placeholder "${parameter}" will be replaced with the actual parameter value. The parameter does not need to be a String.
     * Parameters do not support nested parameterization
     *
     * @param parameterMap values to resolve
     * @param parameters   available parameter values
     * @return map with resolved values
     */
    public static Map<String, Object> resolveParameters(Map<String, Object> parameterMap, Map<String, Object> parameters) {
        StringSubstitutor interpolator = new StringSubstitutor(parameters);
        Map<String, Object> resolvedParameters = new HashMap<>();
        for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                String strValue = (String) value;
                if (SINGLE_PLACEHOLDER.matcher(strValue).matches()) {
                    // Stripping "${" and "}" turns "${limit}" into "limit". The raw object is
                    // returned with its type kept. An unknown name leaves the placeholder string
                    // unchanged.
                    Object parameter = parameters.get(strValue.substring(2, strValue.length() - 1));
                    value = parameter == null ? value : parameter;
                } else {
                    // Other strings are interpolated into a String, and unknown variables stay as
                    // written. Values that are not strings are copied unchanged.
                    value = interpolator.replace(strValue);
                }
            }
            resolvedParameters.put(entry.getKey(), value);
        }
        return resolvedParameters;
    }
}
