/*
 * Emits "B-NER_<entityType>" with weight 1.0 when the position reported by the base class is 0, so
 * entityType "ORG" at position 0 gives "B-NER_ORG". Any other position gives nothing.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

@FeatureName(IsBeginOfNamedEntityFE.FEATURE_NAME)
public class IsBeginOfNamedEntityFE<T extends Element> extends BasePositionOfNamedEntityFE<T> {

    public static final String FEATURE_NAME = "B-NER";

    @Override
    protected Optional<Feature> findFeatureByPosition(int position, int end, String entityType) {
        if (isAtBegin(position)) {
            return Optional.of(
                    new Feature(StringUtils.join(FEATURE_NAME,"_", entityType), 1.0)
            );
        }
        return Optional.empty();
    }

    /**
     * Only position is tested; end plays no part in this rule.
     */
    private static boolean isAtBegin(int position) {
        return position == 0;
    }
}
