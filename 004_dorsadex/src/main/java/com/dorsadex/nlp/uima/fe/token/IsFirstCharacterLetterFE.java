/*
 * Supplies the isLetter test to the first-character base class. Character.isLetter accepts letters
 * of any script, so "é" or "ж" qualify, while digits and punctuation do not.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

@FeatureName(IsFirstCharacterLetterFE.FEATURE_NAME)
public class IsFirstCharacterLetterFE<T extends Element> extends BaseIsFirstCharacterFE<T> {
    public static final String FEATURE_NAME = "isLetter";

    @Override
    protected String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected boolean matchFirstCharacter(char firstChar) {
        return Character.isLetter(firstChar);
    }
}
