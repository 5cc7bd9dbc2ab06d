/*
 * Emits one IsInteger feature with weight 1.0 when the element's raw text parses as a Java int.
 * The list is built once in the @OnInit hook, which has to run before extract.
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

@FeatureName(IsIntegerFE.FEATURE_NAME)
public class IsIntegerFE<F extends Element> implements FeatureExtractor<F> {
    public static final String FEATURE_NAME = "IsInteger";

    private transient List<Feature> extractedFeatures;

    @OnInit
    public void init(CacheBuilder cacheBuilder, Class<F> fType) {
        extractedFeatures = Collections.singletonList(
                new Feature(FEATURE_NAME, 1.0)
        );
    }

    @Override
    public Collection<Feature> extract(final Document document, final F element) {
        if (isInteger(element))
            return extractedFeatures;
        return Collections.emptyList();
    }

    /**
     * Integer.valueOf works on the untrimmed text. It accepts "42", "-7" and "+12", but rejects "
     * 42", "1.0", an empty string and "3000000000", which overflows int. Each rejection arrives as
     * a NumberFormatException.
     */
    private static boolean isInteger(Element element) {
        boolean isInteger = true;
        try {
            Integer.valueOf(element.getText());
        } catch (NumberFormatException e) {
            isInteger = false;
        }
        return isInteger;
    }
}
