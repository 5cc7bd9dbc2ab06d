/*
 * Supplies the isDigit test to the first-character base class. Character.isDigit accepts any
 * Unicode decimal digit, so Arabic-Indic digits count as well as 0–9.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

@FeatureName(IsFirstCharacterDigitFE.FEATURE_NAME)
public class IsFirstCharacterDigitFE<T extends Element> extends BaseIsFirstCharacterFE<T> {
    public static final String FEATURE_NAME = "isDigit";

    @Override
    protected String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected boolean matchFirstCharacter(char firstChar) {
        return Character.isDigit(firstChar);
    }
}
