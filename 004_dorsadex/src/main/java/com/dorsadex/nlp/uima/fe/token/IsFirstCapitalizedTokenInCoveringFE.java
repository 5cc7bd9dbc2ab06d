/*
 * Picks the first token of the list handed over by the base class as the one that receives the
 * IsFirstCapitalizedTokenInCovering feature for the given covering type.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collections;
import java.util.List;

@FeatureName(IsFirstCapitalizedTokenInCoveringFE.FEATURE_NAME)
public class IsFirstCapitalizedTokenInCoveringFE<F extends Element, S extends Element> extends BaseIsCapitalizedTokenInCoveringFE<F, S> {
    public static final String FEATURE_NAME = "IsFirstCapitalizedTokenInCovering";

    public IsFirstCapitalizedTokenInCoveringFE(final Class<S> coveringType) {
        super(coveringType);
    }

    @Override
    protected List<Token> getTokensWithPositiveFeature(final List<Token> tokens) {
        // get(0) throws on an empty list, so the caller must pass at least one token.
        return Collections.singletonList(tokens.get(0));
    }

    @Override
    protected String getFeatureName() {
        return FEATURE_NAME;
    }
}
