/*
 * Tokenizer that compiles its regex in initialize and then, in process, adds one Token per
 * non-overlapping match over the whole document text. Token offsets are the matcher's offsets, so
 * they are document offsets. initialize must run before process, because the pattern is otherwise
 * null.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds a {@link Token} for each match of a regex: by default runs of word characters and single other
 * non-space characters.
 */
@Produces(Token.class)
public class TokenAnnotator implements Annotator<Document> {

    /**
     * Example: "Hi, you!" gives the tokens "Hi", ",", "you" and "!"; whitespace never becomes a
     * token.
     */
    public static final String DEFAULT_REGEX = "\\w+|[^\\w\\s]";

    private String regex = DEFAULT_REGEX;
    // compiled in initialize, not serialized
    private transient Pattern pattern;

    public TokenAnnotator() {
    }

    public TokenAnnotator(String regex) {
        this.regex = regex;
    }

    @OnInit
    public void initialize() {
        // Changing the regex after this call has no effect until initialize runs again.
        pattern = PatternCache.getPattern(regex);
    }

    @Override
    public void process(Document document) {
        // Throws a NullPointerException if initialize has not run, for example after
        // deserialization.
        Matcher matcher = pattern.matcher(document.getText());
        while (matcher.find()) {
            // Matches are added in text order; an empty match would add a zero-length token.
            document.add(Token.descriptor().setBegin(matcher.start()).setEnd(matcher.end()));
        }
    }
}
