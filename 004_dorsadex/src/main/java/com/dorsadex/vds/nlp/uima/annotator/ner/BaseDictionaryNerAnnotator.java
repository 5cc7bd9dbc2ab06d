package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.nlp.uima.util.regex.JavaPattern;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternCache;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseRegexNerAnnotator;
import com.dorsadex.vds.sdk.nlp.component.dictionary.DictionaryProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>Annotates document text that matches keywords of a dictionary. Matching is case sensitive or not depending on
 * the provided case sensitivity flag.</p>
 */
public class BaseDictionaryNerAnnotator extends BaseRegexNerAnnotator {
    /**
     * Splits a keyword into pieces after punctuation and spaces are normalised to single spaces.
     */
    private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

    private DictionaryProvider<String> keywordDataProvider;
    /**
     * The two-argument constructor leaves this true, so matching is case sensitive unless stated
     * otherwise.
     */
    private boolean isCaseSensitive = true;

    /**
     * <p>This constructor is for <strong>case-sensitive</strong> mention comparison.</p>
     *
     * @param mentionType         type of the created mentions
     * @param keywordDataProvider provider of the keywords
     */
    public BaseDictionaryNerAnnotator(String mentionType, DictionaryProvider<String> keywordDataProvider) {
        super(mentionType);
        this.keywordDataProvider = keywordDataProvider;
    }

    /**
     * <p>This constructor is for <strong>conditionally case-sensitive</strong> mention comparison.</p>
     *
     * @param mentionType         type of the created mentions
     * @param keywordDataProvider provider of the keywords
     * @param isCaseSensitive     determines whether mention comparison must be case sensitive
     */
    public BaseDictionaryNerAnnotator(String mentionType, DictionaryProvider<String> keywordDataProvider, boolean isCaseSensitive) {
        super(mentionType);
        this.keywordDataProvider = keywordDataProvider;
        this.isCaseSensitive = isCaseSensitive;
    }

    @Override
    @OnInit
    public void initialize() {
        // The HashSet drops duplicate keywords; an empty dictionary fails initialisation.
        Set<String> keywords = new HashSet<>(keywordDataProvider.getDictionary());
        if (CollectionUtils.isEmpty(keywords)) {
            throw new SdkException(String.format("Empty keywords for mention type %s", mentionType));
        }

        String regexp = buildRegex(keywords);
        compilePattern(regexp);
    }

    protected String buildRegex(Set<String> keywords) {
        // Java regex alternation takes the first alternative that matches, so longer keywords go
        // first. Keywords of equal length keep HashSet iteration order, which is not fixed.
        Comparator<String> longestFirstComparator = (a, b) -> b.length() - a.length();
        List<String> _keywords = keywords.stream()
                .filter(StringUtils::isNotBlank)
                // To match pattern Facebook Inc., it is better to try to match longest patterns.
                // In case when one keyword is a substring of another keyword, then one alternative in regex will be never used
                .sorted(longestFirstComparator)
                .map(Pattern::quote).collect(Collectors.toList());

        // The lookarounds require whitespace, punctuation or a text edge on both sides without
        // consuming it. "Acme" matches in "(Acme)" but not in "Acmeware".
        StringBuilder sb = new StringBuilder()
                .append("(?s)(?<=\\s|^|\\p{Punct})")
                .append("(?:(?:")
                .append(StringUtils.join(_keywords, ")|(?:"))
                .append("))")
                .append("(?=\\s|$|\\p{Punct})");
        return sb.toString();
    }

    protected void compilePattern(String regexp) {
        if (isCaseSensitive) {
            pattern = new JavaPattern(PatternCache.getPattern(regexp));
        } else {
            // Without UNICODE_CASE, CASE_INSENSITIVE folds only US-ASCII letters.
            pattern = new JavaPattern(PatternCache.getPattern(regexp, Pattern.CASE_INSENSITIVE));
        }
    }

    /**
     * <p>Builds regexp in a way that allows matching of <b>equal</b> sequences of tokens.</p>
     * <p>It is <b>not</b> used for initialization.</p>
     *
     * @param keywords keywords to match
     * @return regular expression matching any of the keywords
     */
    protected String buildTokenSpaceRegex(Set<String> keywords) {
        // Keyword pieces are joined by [\s\p{Punct}]*, so "Acme, Inc." matches "Acme Inc",
        // "Acme,Inc" or "AcmeInc". Blank keywords are skipped.
        List<String> _keywords = new ArrayList<>();
        List<String> isoKeywords = new ArrayList<>(keywords);
        // To match pattern Facebook Inc., it is better to try to match longest patterns.
        // In case when one keyword is a substring of another keyword, then one alternative in regex will be never used
        isoKeywords.sort((a, b) -> b.length() - a.length());

        for (String keyword : isoKeywords) {
            if (StringUtils.isBlank(keyword)) {
                continue;
            }

            String spacedKeyword = RegexpUtils.replaceAll(keyword, "[\\s\\p{Punct}]+", " ");
            List<String> items = SPACE_PATTERN.splitAsStream(spacedKeyword)
                    // If string starts or ends with a white space, this empty item must be eliminated
                    .filter(StringUtils::isNotBlank)
                    .map(Pattern::quote).collect(Collectors.toList());

            String replacement = StringUtils.join(items, "[\\s\\p{Punct}]*");
            _keywords.add(replacement);
        }
        return new StringBuilder()
                .append("(?s)(?<=\\s|^|\\p{Punct})")
                .append("(?:(?:")
                .append(StringUtils.join(_keywords, ")|(?:"))
                .append("))")
                .append("(?=\\s|$|\\p{Punct})")
                .toString();
    }

}
