/*
 * Scores two strings as the dot product of their normalized TF-IDF token vectors. Tokens do not
 * have to match exactly: each token of the first string pairs with its closest Jaro-Winkler token
 * in the second, and the pair counts only when that closeness is at least the threshold. train
 * sets the corpus statistics that weights reads, so a call to train changes every later score.
 * Before any training, each token uses a document count and frequency of one.
 */
package com.dorsadex.vds.nlp.similarity.impl.tfidf;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.JaroWinkler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Soft TF-IDF similarity: TF-IDF weighted token vectors, where a token of the first string is paired
 * with its closest token of the second string by Jaro-Winkler (at least {@link #MIN_TOKEN_SIMILARITY}).
 * Tokens are lower-case runs of letters and digits. The corpus statistics come from {@link #train(String)};
 * idf(w) = log(1 + N / max(df(w), 1)) stays positive for every token, so the score is never NaN.
 */
public class SoftTfIdf implements StringSimilarity {

    private static final long serialVersionUID = 1L;

    /**
     * Below this, a closest token pair adds nothing to the score.
     */
    public static final double MIN_TOKEN_SIMILARITY = 0.9;

    /**
     * Runs of letters and digits, so punctuation and whitespace only separate tokens.
     */
    private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+");

    private final JaroWinkler jaroWinkler = new JaroWinkler();
    /**
     * Shared with weights; train replaces it wholesale instead of adding to it.
     */
    private Map<String, Integer> documentFrequencies = new HashMap<>();
    private int documentCount;

    public SoftTfIdf() {
    }

    /**
     * Replaces the corpus statistics by those of the given text, taken as one document.
     */
    public void train(String text) {
        Map<String, Integer> frequencies = new HashMap<>();
        // A token repeated in the text still gets a document frequency of 1, because the text is
        // one document.
        for (String token : new HashSet<>(tokenCounts(text).keySet())) {
            frequencies.put(token, 1);
        }
        documentFrequencies = frequencies;
        // With N = 1 and every df at most 1, idf comes out as log 2 ≈ 0.693 for every token,
        // trained or not.
        documentCount = 1;
    }

    @Override
    public double similarity(String s1, String s2) {
        Map<String, Double> vector1 = weights(tokenCounts(s1));
        Map<String, Double> vector2 = weights(tokenCounts(s2));
        // A string with no letters or digits shares nothing, so the score is 0 instead of a
        // division by a zero norm.
        if (vector1.isEmpty() || vector2.isEmpty()) {
            return 0;
        }
        double score = 0;
        for (Map.Entry<String, Double> entry : vector1.entrySet()) {
            String bestToken = null;
            double bestSimilarity = 0;
            // On equal similarities, the first token in the map's iteration order stays the best
            // one, because the comparison is strict.
            for (String token : vector2.keySet()) {
                double tokenSimilarity = jaroWinkler.similarity(entry.getKey(), token);
                if (tokenSimilarity > bestSimilarity) {
                    bestSimilarity = tokenSimilarity;
                    bestToken = token;
                }
            }
            if (bestToken != null && bestSimilarity >= MIN_TOKEN_SIMILARITY) {
                // For "john smith" against "jon smith", each weight is 1/√2, so the score is 0.5·1
                // + 0.5·0.933 ≈ 0.967.
                score += entry.getValue() * vector2.get(bestToken) * bestSimilarity;
            }
        }
        // Several tokens of the first string can pair with the same token of the second, which can
        // push the sum above 1.
        return Math.min(score, 1.0);
    }

    private Map<String, Double> weights(Map<String, Integer> counts) {
        Map<String, Double> vector = new HashMap<>();
        double norm = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            int df = Math.max(documentFrequencies.getOrDefault(entry.getKey(), 0), 1);
            // A token seen twice in the string gets twice the weight of a token seen once before
            // normalization.
            double weight = entry.getValue() * Math.log(1.0 + (double) Math.max(documentCount, 1) / df);
            vector.put(entry.getKey(), weight);
            norm += weight * weight;
        }
        double length = Math.sqrt(norm);
        // Dividing by the Euclidean length makes every vector unit length. An empty vector never
        // reaches this division, because replaceAll has nothing to visit.
        vector.replaceAll((token, weight) -> weight / length);
        return vector;
    }

    private static Map<String, Integer> tokenCounts(String text) {
        Map<String, Integer> counts = new HashMap<>();
        // Null text is treated as having no tokens, which makes similarity return 0.
        if (text == null) {
            return counts;
        }
        Matcher matcher = TOKEN.matcher(text.toLowerCase(Locale.ROOT));
        while (matcher.find()) {
            counts.merge(matcher.group(), 1, Integer::sum);
        }
        return counts;
    }
}
