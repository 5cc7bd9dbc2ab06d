/*
 * Measures how well each configured tokenizer splits a document's gold fields into tokens and
 * writes the measures to one CSV file per document. initialize must run first: it loads tokenizer
 * components from a component register by the ids listed in a file, runs their init lifecycle and
 * keeps them in a map. For each document, process runs every loaded tokenizer over it, and after
 * each run it builds one statistics record per gold field. Each record holds the missed-character
 * count, the token count and a 0/1 fit flag. The records of all tokenizers go into a single file
 * named after the document id inside the statistics folder.
 */
package com.dorsadex.automl.tokenizer.annotator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dorsadex.automl.register.ComponentRegister;
import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.automl.tokenizer.util.TokenizerStatistics;
import com.dorsadex.automl.tokenizer.util.TokenizerStatisticsUtils;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

public class CalculateTokenizerStatisticsProcessor implements AutoMLProcessor
{
    private String registerPath;

    private String statisticsFolder;

    private String tokenizersIdsPath;

    /**
     * Filled only by initialize; while it is empty, process gathers no records.
     */
    private Map<TokenAnnotator, String> tokenizerToIdMap = Maps.newHashMap();

    private CalculateTokenizerStatisticsProcessor()
    {
    }

    private CalculateTokenizerStatisticsProcessor(Builder builder)
    {
        this.registerPath = builder.registerPath;
        this.statisticsFolder = builder.statisticsFolder;
        this.tokenizersIdsPath = builder.tokenizersIdsPath;
    }

    @OnInit
    public void initialize()
    {
        ComponentRegister register = new ComponentRegister(Paths.get(registerPath));
        // Ids missing from the register are skipped without error. Each component that is found
        // gets the init lifecycle with an empty parameter map and is then cast to TokenAnnotator,
        // so a component of another type fails here with ClassCastException.
        ComponentRegisterUtils.readComponentIds(Paths.get(tokenizersIdsPath))
                .forEach(id -> register
                        .find(id)
                        .ifPresent(e -> {
                            LifecycleEventExecutor.getInstance().executeInit(e, new HashMap<>());
                            tokenizerToIdMap.put((TokenAnnotator) e, id);
                        }));
    }

    @Override
    public void process(Document document)
    {
        try
        {
            // One token list is shared by every tokenizer and every gold field of this document;
            // calculateFieldStatistics drops tokens already in it, so a token matched to one field
            // is not matched again.
            List<Token> allTokens = Lists.newArrayList();
            // Entries are visited in HashMap order, which is unspecified, so both the order of
            // records and which tokenizer's fields claim a shared token first can vary between
            // runs.
            Collection<TokenizerStatistics> statistics =
                    tokenizerToIdMap.entrySet().stream()
                            .flatMap(entry ->
                            {
                                TokenAnnotator tokenAnnotator = entry.getKey();
                                String tokenizerId = entry.getValue();
                                return collectStatisticsAfterAnnotating(tokenAnnotator, tokenizerId, document, allTokens).stream();
                            })
                            .collect(Collectors.toList());
            // The file name is the last path segment of the document id plus .csv; for example, id
            // docs/a/invoice.txt gives invoice.txt.csv in the statistics folder.
            TokenizerStatisticsUtils.writeTokenizerStatistics(statistics, Paths.get(statisticsFolder).resolve(getStatisticsFileName(document.getId())));
        }
        catch (Exception e)
        {
            // Any failure, including one thrown by a tokenizer, reaches the caller as a single
            // SdkException.
            throw new SdkException("Can't create tokenizer statistics.", e);
        }
    }

    private Collection<TokenizerStatistics> collectStatisticsAfterAnnotating(final TokenAnnotator tokenAnnotator,
                                                                             final String tokenizerId,
                                                                             Document document,
                                                                             Collection<Token> allTokens)
    {
        // The tokenizer runs on the document itself, so the statistics read the document's tokens
        // after this tokenizer has run.
        tokenAnnotator.process(document);
        return collectStatistics(document, tokenizerId, allTokens);
    }

    private Collection<TokenizerStatistics> collectStatistics(Document document,
                                                              String tokenizerId,
                                                              Collection<Token> allTokens)
    {
        return document.findAll(GoldField.class).stream()
                .map(field -> calculateFieldStatistics(field, tokenizerId, document, allTokens))
                .collect(Collectors.toList());
    }

    private TokenizerStatistics calculateFieldStatistics(GoldField field,
                                                         String tokenizerId,
                                                         Document document,
                                                         Collection<Token> tokens)
    {
        // A set merges tokens inside the field with tokens spanning over it, so a token that is
        // both, such as one with exactly the field's span, is counted once.
        Set<Token> matchedTokens = new HashSet<>();
        matchedTokens.addAll(document.findCovered(Token.class, field));
        matchedTokens.addAll(document.findCovering(Token.class, field));
        // tokens already counted for an earlier field are not counted again
        tokens.forEach(matchedTokens::remove);
        tokens.addAll(matchedTokens);
        return new TokenizerStatistics(tokenizerId)
                .setCharMissed(countMissedChars(matchedTokens, field))
                .setTokensCount(matchedTokens.size())
                .setFit(checkFit(matchedTokens, field));
    }

    /**
     * Sums the trimmed token lengths and compares that sum with the trimmed field length. For
     * example, field " New York " has trimmed length 8 and tokens New and York give 3+4=7, so 1
     * character is missed. No tokens give the full field length.
     */
    private static int countMissedChars(Collection<Token> tokens, GoldField field)
    {
        int totalTokensSymbolCount = tokens.stream()
                .map(Token::getText)
                .map(String::trim)
                .mapToInt(String::length)
                .sum();
        final int trimmedTargetFieldLength = field.getText().trim().length();
        return Math.abs(trimmedTargetFieldLength - totalTokensSymbolCount);
    }

    /**
     * Fit is 1 only when the earliest token begin and the latest token end equal the field's
     * trimmed bounds. For example, field span 10 to 18 with tokens 10–13 and 14–18 gives 1. An
     * empty token set always gives 0.
     */
    private static int checkFit(Collection<Token> tokens, GoldField field)
    {
        OptionalInt tokenCollectedBegin = tokens.stream().mapToInt(Token::getBegin).min();
        OptionalInt tokenCollectedEnd = tokens.stream().mapToInt(Token::getEnd).max();
        boolean fit = tokenCollectedBegin.isPresent() && tokenCollectedBegin.getAsInt() == TokenizerStatisticsUtils.getTrimmedBegin(field) &&
                tokenCollectedEnd.isPresent() && tokenCollectedEnd.getAsInt() == TokenizerStatisticsUtils.getTrimmedEnd(field);
        return fit ? 1 : 0;
    }

    private static String getStatisticsFileName(String fileSource)
    {
        return FilenameUtils.getName(fileSource) + ".csv";
    }

    /**
     * No setter checks its value; a path left unset stays null until initialize or process passes
     * it to Paths.get, which then throws.
     */
    public static class Builder
    {
        private String statisticsFolder;
        private String tokenizersIdsPath;
        private String registerPath;

        public Builder tokenizerStatisticsFolder(String statisticsFolder)
        {
            this.statisticsFolder = statisticsFolder;
            return this;
        }

        public Builder tokenizersIdsFile(String tokenizersIdsPath)
        {
            this.tokenizersIdsPath = tokenizersIdsPath;
            return this;
        }

        public Builder componentRegisterPath(String registerPath)
        {
            this.registerPath = registerPath;
            return this;
        }

        public CalculateTokenizerStatisticsProcessor build()
        {
            return new CalculateTokenizerStatisticsProcessor(this);
        }
    }
}
