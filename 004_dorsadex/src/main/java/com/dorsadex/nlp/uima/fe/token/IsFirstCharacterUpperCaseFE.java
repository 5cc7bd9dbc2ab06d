/*
 * Supplies the Upp test to the first-character base class. Character.isUpperCase is Unicode-aware,
 * so "É" counts, while digits, which have no case, never do.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

@FeatureName(IsFirstCharacterUpperCaseFE.FEATURE_NAME)
public class IsFirstCharacterUpperCaseFE<T extends Element> extends BaseIsFirstCharacterFE<T> {
    public static final String FEATURE_NAME = "Upp";

    @Override
    protected String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected boolean matchFirstCharacter(char firstChar) {
        return Character.isUpperCase(firstChar);
    }
}
