/*
 * Feature extractor that emits exactly one binary feature per element, named by the element's
 * normalised shape, so codes with the same layout but different digits share one feature.
 */
package com.dorsadex.vds.sdk.nlp.component.fe;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

/**
 * The lower-case word shape of an element: its trimmed, lower-cased text with every digit mapped to 0.
 * <p>
 * Name of the feature: <b>LCWS=&lt;shape&gt;</b>, e.g. LCWS=inv-0000 (Inv-2019)
 */
@FeatureName("LCWS")
public class LowerCaseWordshapeFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "LCWS";

    @Override
    public Collection<Feature> extract(Document document, T element) {
        // Each digit becomes 0, not each run of digits: " Inv-2019 " trims to "Inv-2019",
        // lower-cases to "inv-2019" and maps to "inv-0000".
        String shape = element.getText().trim().toLowerCase().replaceAll("\\d", "0");
        // The weight is always 1.
        return Collections.singletonList(new Feature(FEATURE_NAME + "=" + shape, 1D));
    }
}
