/*
 * Counts the tokens covered by each Table, either all of them or only those passing the numeric
 * text test. The count is optionally divided by the document's total token count. onDocumentStart
 * stores one feature per table that has at least one counted token. extract then finds the
 * element's focus table and returns that table's stored feature. The map is created in onInit and
 * cleared in onDocumentComplete, so features never carry over between documents.
 */
package com.dorsadex.nlp.uima.fe.document;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * FE that can compute the number (all or numeric) of tokens inside a table
 */
@DependsOn({Table.class, Token.class})
@FeatureName(InsideTableTokenCountFE.FEATURE_NAME)
public class InsideTableTokenCountFE <T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "InsideTableTokenCount";

    // Keyed by Table, holding the single feature of each table whose count was above zero during
    // the current document.
    private transient Map<Table, Feature> featurePerTable;
    private final TokenType tokenType;
    private final RatioType ratioType;

    public InsideTableTokenCountFE(TokenType tokenType, RatioType ratioType) {
        this.tokenType = tokenType;
        this.ratioType = ratioType;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> targetClass){
        // Registers the relations used later: tables around the target, the target inside tables,
        // and tokens inside tables.
        cacheBuilder.covered(Table.class, targetClass);
        cacheBuilder.covering(targetClass, Table.class);
        cacheBuilder.covered(Token.class, Table.class);
        this.featurePerTable = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> targetClass) {
        // Counts every token in the document; this count is the denominator only in RATIO mode.
        int numAllTokens = document.findAll(Token.class).size();

        Collection<Table> tables = document.findAll(Table.class);
        tables.forEach(table -> {
            long count = countTokens(document, table);
            // Tables with no matching tokens get no entry, so extract returns nothing for elements
            // in them.
            if (count > 0) {
                // The value is held as a double even for ABSOLUTE_VALUE, so a count of 15 is
                // written as "15.0".
                double countToReport = count;
                if(ratioType == RatioType.RATIO) {
                    // With 15 matching tokens in the table and 300 tokens in the document, this
                    // gives 0.05.
                    countToReport = (double)count/numAllTokens;
                }
                featurePerTable.put(table, new Feature(buildFeatureName(countToReport),1));
            }
        });
    }

    private long countTokens(Document document, Table table) {
        return document.findCovered(Token.class, table).stream().filter(tokenPredicate()).count();
    }

    private Predicate<Token> tokenPredicate(){
        if(tokenType == TokenType.ALL){
            return token -> true;
        } else if (tokenType == TokenType.NUMERIC) {
            // Whether a token counts as numeric is decided entirely by
            // Utilities.isDigitGroupNumberMatchPartially on the token text.
            return token -> Utilities.isDigitGroupNumberMatchPartially(token.getText());
        }
        // Reached only when tokenType matches neither constant; every token is then rejected, the
        // count is 0, and no features are produced.
        return token -> false;
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        // An element with no focus table, or whose table had no counted tokens, gets an empty
        // list.
        Table focusTable = FeatureExtractorsUtils.getFocusTable(document, element);
        if (focusTable != null && featurePerTable.containsKey(focusTable)) {
            return Collections.singletonList(featurePerTable.get(focusTable));
        }
        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        this.featurePerTable.clear();
    }

    private String buildFeatureName(double count) {
        // For example, ALL with ABSOLUTE_VALUE and a count of 15 gives
        // "InsideTableTokenCount_ALL_ABSOLUTE_VALUE_15.0".
        return String.join("_", FEATURE_NAME, tokenType.name(), ratioType.name(), count + "");
    }

    public enum TokenType {
        NUMERIC, ALL
    }

    public enum RatioType {
        RATIO, ABSOLUTE_VALUE
    }
}
