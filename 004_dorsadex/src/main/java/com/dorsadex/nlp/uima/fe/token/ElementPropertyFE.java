/*
 * Reads one named field from each element by reflection and turns its value into features named
 * "ElementProperty_" plus the field name, "=" and the value, each valued 1.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ReflectionUtils;

@FeatureName(ElementPropertyFE.FEATURE_NAME)
public class ElementPropertyFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "ElementProperty";
    public static final String FEATURE_NAME_DELIMITER = "_";
    public static final String FEATURE_VALUE_DELIMITER = "=";

    private final String property;

    public ElementPropertyFE(final String property) {
        this.property = property;
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        try {
            Class<?> clazz = element.getClass();
            // The field is looked up by name on the element's runtime class and its superclasses.
            // When none is found, the null result makes the next call throw, and the catch turns
            // that into an empty list.
            Field field = ReflectionUtils.findField(clazz, property);
            field.setAccessible(true);
            Object propertyValue = field.get(element);
            List<Feature> features = new ArrayList<>();
            // An iterable value yields one feature per item in iteration order, repeats included;
            // any other value, null among them, yields a single feature.
            if (propertyValue instanceof Iterable) {
                ((Iterable) propertyValue).forEach(v -> features.add(toFeature(v)));
            } else {
                features.add(toFeature(propertyValue));
            }

            return features;
        } catch (Exception ex) {
            return Collections.emptyList();
        }
    }

    public String getProperty() {
        return property;
    }

    private Feature toFeature(final Object v) {
        // The parts are joined with no extra separator, so property "type" with value "ORG" gives
        // "ElementProperty_type=ORG"; a null value is written as "null".
        String featureName = StringUtils.join(new String[]{FEATURE_NAME, FEATURE_NAME_DELIMITER, property,
                FEATURE_VALUE_DELIMITER, String.valueOf(v)});
        return new Feature(featureName, 1d);
    }
}
