/*
 * Picks the last token of the list handed over by the base class as the one that receives the
 * IsLstCapTokenInCovering feature for the given covering type.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collections;
import java.util.List;

@FeatureName(IsLastCapitalizedTokenInCoveringFE.FEATURE_NAME)
public class IsLastCapitalizedTokenInCoveringFE<F extends Element, S extends Element> extends BaseIsCapitalizedTokenInCoveringFE<F, S> {
    public static final String FEATURE_NAME = "IsLstCapTokenInCovering";

    public IsLastCapitalizedTokenInCoveringFE(final Class<S> coveringType) {
        super(coveringType);
    }

    @Override
    protected List<Token> getTokensWithPositiveFeature(final List<Token> tokens) {
        // An empty list makes get(-1) throw. With a single token, that token is both first and
        // last.
        return Collections.singletonList(tokens.get(tokens.size() - 1));
    }

    @Override
    protected String getFeatureName() {
        return FEATURE_NAME;
    }
}
