/*
 * Emits "E-NER_<entityType>" with weight 1.0 when the position from the base class is the last one
 * before end; every other position gives nothing.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

@FeatureName(IsEndOfNamedEntityFE.FEATURE_NAME)
public class IsEndOfNamedEntityFE<T extends Element> extends BasePositionOfNamedEntityFE<T> {

    public static final String FEATURE_NAME = "E-NER";

    @Override
    protected Optional<Feature> findFeatureByPosition(int position, int end, String entityType) {
        if (isAtEnd(position, end))
            return Optional.of(
                    new Feature(StringUtils.join(FEATURE_NAME, "_", entityType), 1.0)
            );
        return Optional.empty();
    }

    private static boolean isAtEnd(int position, int end) {
        // end is exclusive: with end 3 only position 2 fires, and with end 1 position 0 fires.
        return position == end - 1;
    }

}
