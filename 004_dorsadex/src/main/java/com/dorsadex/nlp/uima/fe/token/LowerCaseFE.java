package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts the lower case of {@link Element text} as feature.
 * <p>
 * Name of the feature: <b>LC=&lt;feature&gt;</b> where &lt;feature&gt; is {@link Element text} to
 * lower case ex. LC=john (John)
 */
@FeatureName("LC") //NOSONAR
public class LowerCaseFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "LC";

    @Override
    public Collection<Feature> extract(final Document document, final F element) {
        // Trimming first makes " John " and "john" give the same LC=john feature. toLowerCase()
        // without a locale follows the JVM default locale.
        final String caseString = element.getText().trim().toLowerCase();
        // Always exactly one feature per element, whatever the text.
        return Collections.singletonList(new Feature(StringUtils.join(FEATURE_NAME, "=", caseString), 1D));
    }
}
