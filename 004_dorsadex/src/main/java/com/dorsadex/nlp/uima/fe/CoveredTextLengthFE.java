/*
 * Emits one feature with weight 1 per element. Its name holds the element's runtime class simple
 * name and its covered length, end minus begin. For example, a Token spanning 10 to 15 gives
 * Length_Token=5.
 */
package com.dorsadex.nlp.uima.fe;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

@FeatureName(CoveredTextLengthFE.FEATURE_NAME)
public class CoveredTextLengthFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "Length";

    @Override
    public Collection<Feature> extract(Document document, F element) {
        // StringUtils.join with no separator just concatenates the parts, and the runtime class
        // makes subclasses produce distinct names.
        return Collections.singletonList(new Feature(StringUtils
                .join(FEATURE_NAME, '_', element.getClass().getSimpleName(), '=', element.getEnd() - element.getBegin()),
                1D));
    }

}
