package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts the last {@code numOfChars} of {@link Element text} as feature
 * <p>
 * Name of the feature: <b>Last_&lt;numOfChars&gt;_Char=&lt;feature&gt;</b> where
 * &lt;numOfChars&gt; is an integer parameter that can be configured in the constructor, and
 * &lt;feature&gt; is {@link Element text} starting from the end of text with length of
 * <b>numOfChars</b>.
 */
@FeatureName("Last_Char")
public class LastNCharsFE<F extends Element> extends BaseNCharsFE<F> {
    public static final String FEATURE_NAME = "Last_Char";

    public LastNCharsFE(int numOfChars) {
        super(numOfChars);
    }

    @Override
    protected String getFeatureName(String text) {
        int len = text.length();
        // Takes the final numOfChars characters. With numOfChars 3 and text "London", len 6 gives
        // substring(3, 6) and the name "Last_3_Char=don".
        return StringUtils.join("Last_", numOfChars, "_Char=", text.substring(len - numOfChars, len));
    }
}
