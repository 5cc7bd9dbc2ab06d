/*
 * Replaces a JSON document string with its text parts joined with no separator. Input that cannot
 * be parsed or read this way is returned unchanged.
 */
package com.dorsadex.nlp.uima.preprocessor;

import com.dorsadex.nlp.uima.api.preprocessor.IPreprocessor;
import com.dorsadex.nlp.uima.docparser.json.JsonDocument;
import com.dorsadex.nlp.uima.util.GsonUtils;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextPartsPreprocessor implements IPreprocessor {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    public String process(String text) {
        // Any exception, such as malformed JSON or the null result Gson gives for empty input,
        // skips the join and returns the original text.
        try {
            JsonDocument jsonDocument = GsonUtils.GSON.fromJson(text, JsonDocument.class);
            text = StringUtils.join(jsonDocument.getTextParts(), "");
        }
        catch (Exception e) {
            logger.trace("Failed to parse document as JSON");
        }
        return text;
    }
}
