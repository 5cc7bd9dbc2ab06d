/*
 * Names a feature after the first numOfChars characters of the text that the base class hands in:
 * with 3 and "Invoice" it yields "First_3_Char=Inv".
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import org.apache.commons.lang3.StringUtils;

@FeatureName(FirstNCharsFE.FEATURE_NAME)
public class FirstNCharsFE<F extends Element> extends BaseNCharsFE<F> {

    public static final String FEATURE_NAME = "First_Char";

    public FirstNCharsFE(final int numOfChars) {
        super(numOfChars);
    }

    @Override
    protected String getFeatureName(String text) {
        return StringUtils.join("First_", numOfChars, "_Char=", text.substring(0, numOfChars));
    }
}
