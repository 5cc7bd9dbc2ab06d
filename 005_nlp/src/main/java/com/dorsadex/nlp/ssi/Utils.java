/*
 * Static helpers for matching phrases in text. One group builds candidate phrases from a text:
 * runs of words, or leading or trailing runs. A related helper masks spans with underscores, and a
 * token made only of underscores stops getWordCombinations from building runs across it. Another
 * finds a pattern in text while ignoring punctuation and spacing. The rest compare strings by
 * sorted character unigram or bigram lists or by edit distance, giving whole-number percentages,
 * and order or overlap-test AccNum spans as half-open ranges.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class Utils {
    private Utils() {
    }

    /**
     * Matches placeholders such as ${3}, capturing the group number.
     */
    private static final Pattern NUM_PATTERN = RegexpUtils.pattern("[$][{]([0-9]+)[}]");

    /**
     * Fills each ${n} placeholder in s with group n of m, which must already hold a match. Group
     * numbers are collected in order, the placeholders are turned into %s, and the groups are
     * passed to String.format. So s "${2}/${1}" with groups 1 "a" and 2 "b" gives "b/a". A group
     * that took no part in the match prints as "null".
     */
    public static String smartReplace(Matcher m, String s) {
        List<String> groups = new ArrayList<>();
        Matcher numMatcher = NUM_PATTERN.matcher(s);
        int pos = 0;
        while (numMatcher.find(pos)) {
            pos = numMatcher.end();
            String d = numMatcher.group(1);
            groups.add(m.group(Integer.parseInt(d)));
        }
        s = RegexpUtils.replaceAll(s, "[$][{][0-9]+[}]", "%s");
        return String.format(s, groups.toArray(new String[0]));
    }

    /**
     * Finds pattern in text case-insensitively, letting any run of punctuation or blanks sit
     * between its characters. The hit must start and end at a text edge, whitespace or
     * punctuation. Hyphens and parentheses become one space each in both strings, so offsets into
     * the changed text are offsets into text. For text "ID a-b 12." and pattern "AB12" it returns
     * {3, 9}, covering "a-b 12". It returns null when nothing matches.
     */
    public static int[] repairStrPos(String text, String pattern) {
        pattern = RegexpUtils.replaceAll(pattern, "[-()]", " ");
        int len = pattern.length();
        StringBuilder sb = new StringBuilder("(?:^|\\s|[\\p{Punct}'`‘])(");
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append("[-\\p{Punct}\\p{Blank}]*");
            }
            // Each character is quoted so regex metacharacters in the pattern, such as '.' or '+',
            // match literally.
            sb.append(Pattern.quote(Character.toString(pattern.charAt(i))));
        }
        sb.append(")(?:$|\\s|[\\p{Punct}'`‘])");
        Matcher m = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE).matcher(RegexpUtils.replaceAll(text, "[-()]", " "));
        if (m.find()) {
            return new int[]{m.start(1), m.end(1)};
        } else {
            return null;
        }
    }

    /**
     * Returns every run of up to maxWordsInPhrase consecutive tokens of s, split by the regex
     * pattern. Runs spanning more tokens come first, and runs of one length keep the order of
     * their first token. For "A B C" split on spaces with a maximum of 2 the result is "A B", "B
     * C", "A", "B", "C".
     */
    public static List<String> getWordCombinations(String s, String pattern, int maxWordsInPhrase) {
        List<String> resList = new ArrayList<>();
        // The bucket index is the number of token positions a run spans; index 0 stays unused.
        List<String>[] buckets = new ArrayList[maxWordsInPhrase + 1];

        for (int len = 1; len <= maxWordsInPhrase; len++) {
            buckets[len] = new ArrayList<>();
        }

        // Drops the dot after a purely alphanumeric token followed by whitespace or the end, so
        // "Inc." and "Inc" give the same phrases.
        s = RegexpUtils.replaceAll(s, "(^|\\s)(\\p{Alnum}+)[.](\\s|$)", "$1$2$3");
        String[] words = s.trim().split(pattern);
        for (int start = 0; start < words.length; start++) {
            String subSeq = "";
            for (int end = 0; end < maxWordsInPhrase && start + end < words.length; end++) {
                String word = words[start + end];
                // Empty tokens add nothing but still count toward the span, so a run can hold
                // fewer words than its bucket number.
                if (!word.isEmpty()) {
                    if (RegexpUtils.matches(word, "^_+$")) break; // stop on '_' sequences
                    // A leading '(' is removed only from the run's first word.
                    if (subSeq.isEmpty() && word.charAt(0) == '(') {
                        word = word.substring(1);
                    }
                    if (!subSeq.isEmpty()) subSeq += " ";
                    subSeq += word;
                    // A lone "(" as the first word leaves the run empty; skipping here avoids
                    // reading the last character of an empty string.
                    if (subSeq.isEmpty()) continue;
                    // A trailing ')' survives only while the run still holds a '(': tokens "a",
                    // "(b)" give "a (b)" but also "b" on their own.
                    int openParenIndex = subSeq.indexOf('(');
                    if (subSeq.charAt(subSeq.length() - 1) == ')' && openParenIndex == -1) { // remove single ")" at the end
                        buckets[end + 1].add(subSeq.substring(0, subSeq.length() - 1));
                    } else {
                        buckets[end + 1].add(subSeq);
                    }
                }
            }
        }
        // Longest runs are emitted first.
        for (int len = maxWordsInPhrase; len > 0; len--) {
            resList.addAll(buckets[len]);
        }
        return resList;
    }

    /**
     * Returns the trailing runs of s, growing leftwards from the last token up to maxWordsInPhrase
     * tokens: "a b c" with a maximum of 2 gives "c", "b c". Unlike getWordCombinations, empty
     * tokens and dots are kept as they are.
     */
    public static List<String> getLastWordCombinations(String s, String pattern, int maxWordsInPhrase) {
        List<String> resList = new ArrayList<>();
        String[] words = s.trim().split(pattern);
        StringBuilder subSeq = new StringBuilder();
        for (int i = words.length - 1; i >= 0 && i >= words.length - maxWordsInPhrase; i--) {
            if (subSeq.length() != 0) {
                subSeq.insert(0, ' ');
            }
            subSeq.insert(0, words[i]);
            resList.add(subSeq.toString());
        }
        return resList;
    }

    /**
     * Mirrors getLastWordCombinations from the front: "a b c" with a maximum of 2 gives "a", "a
     * b".
     */
    public static List<String> getFirstWordCombinations(String s, String pattern, int maxWordsInPhrase) {
        List<String> res = new ArrayList<>();
        String[] words = s.trim().split(pattern);
        StringBuilder subSeq = new StringBuilder();
        for (int i = 0; i < words.length && i < maxWordsInPhrase; i++) {
            if (subSeq.length() != 0) {
                subSeq.append(' ');
            }
            subSeq.append(words[i]);
            res.add(subSeq.toString());
        }
        return res;
    }


    /**
     * Overwrites the half-open span [start, end) with as many underscores, keeping the string
     * length so other spans' offsets stay valid.
     */
    public static String extracted2Spaces(String s, AccNum pos) {
        int start = pos.getStart();
        int end = pos.getEnd();
        return s.substring(0, start) + StringUtils.repeat('_', end - start) + s.substring(end);
    }

    /**
     * Masks each span in turn; lengths never change, so the order of the list does not affect the
     * result.
     */
    public static String extracted2Spaces(String s, List<AccNum> poses) {
        for (AccNum pos : poses) {
            s = Utils.extracted2Spaces(s, pos);
        }
        return s;
    }

    /**
     * The path resolves against the package of Utils unless it starts with '/', and the reader
     * uses the platform default charset.
     */
    public static BufferedReader getResourceAsStream(String path) throws FileNotFoundException {
        InputStream is = Utils.class.getResourceAsStream(path);
        // An absent file is an IOException, which the loaders of optional files ignore.
        if (is == null) {
            throw new FileNotFoundException(path);
        }
        return new BufferedReader(new InputStreamReader(is));
    }

    /**
     * True when accNum overlaps any span in the list, with spans taken as half-open: [0,5) and
     * [5,8) only touch and do not intersect. An empty list gives false.
     */
    public static boolean intersects(AccNum accNum, List<AccNum> excludeAccnumList) {
        for (AccNum num : excludeAccnumList) {
            if (accNum.getEnd() > num.getStart() && num.getEnd() > accNum.getStart()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders spans by start, then by end, both ascending, so spans sharing a start list the
     * shorter first.
     */
    private static class AccNumComparator implements Comparator<AccNum> {
        @Override
        public int compare(AccNum nn1, AccNum nn2) {
            if (nn1.getStart() < nn2.getStart()) {
                return -1;
            } else if (nn1.getStart() > nn2.getStart()) {
                return 1;
            } else if (nn1.getEnd() < nn2.getEnd()) {
                return -1;
            } else if (nn1.getEnd() > nn2.getEnd()) {
                return 1;
            }
            return 0;
        }
    }

    public static final Comparator<AccNum> accNumComparator = new AccNumComparator();

    /**
     * Returns the characters of s as one-character strings, sorted and with duplicates kept, for
     * the count methods.
     */
    public static List<String> string2unigrams(String s) {
        List<String> q1 = new ArrayList<>();
        for (int i = 0; i < s.length(); i++) {
            q1.add(new StringBuilder().append(s.charAt(i)).toString());
        }
        Collections.sort(q1);
        return q1;
    }


    /**
     * Returns the adjacent character pairs of s plus an edge pair " x" before it and "y " after
     * it, sorted. "abc" gives " a", "ab", "bc", "c ". s must be non-empty for charAt(0).
     */
    public static List<String> string2bigrams(String s) {
        List<String> q1 = new ArrayList<>();
        for (int i = 1; i < s.length(); i++) {
            q1.add(new StringBuilder().append(s.charAt(i - 1)).append(s.charAt(i)).toString());
        }
        q1.add(new StringBuilder(" ").append(s.charAt(0)).toString());
        q1.add(s.charAt(s.length() - 1) + " ");
        Collections.sort(q1);
        return q1;
    }


    public static int commonBigramsCount(List<String> q1, String s2) {
        return commonBigramsCount(q1, string2bigrams(s2));
    }

    public static int commonUnigramsCount(List<String> q1, String s2) {
        return commonUnigramsCount(q1, string2unigrams(s2));
    }

    /**
     * CollectionUtils.intersection keeps each element as often as it occurs in the list holding
     * fewer of it, so [a, a, b] and [a, b, b] share 2.
     */
    public static int commonBigramsCount(List<String> q1, List<String> q2) {
        return CollectionUtils.intersection(q1, q2).size();
    }

    public static int commonUnigramsCount(List<String> q1, List<String> q2) {
        return CollectionUtils.intersection(q1, q2).size();
    }

    /**
     * Shared unigrams as a truncated whole percentage of the larger list: q1 from "abc" and s2
     * "abd" share 2 of 3, giving 66.
     */
    public static int unigramsRate(List<String> q1, String s2) {
        List<String> q2 = string2unigrams(s2);
        int m = Math.max(q1.size(), q2.size());
        int r = commonUnigramsCount(q1, s2);
        assert r <= m;
        return r * 100 / m;
    }

    /**
     * Same with bigrams: "abc" and "abd" share " a" and "ab" out of 4 each, giving 50.
     */
    public static int bigramsRate(List<String> q1, String s2) {
        List<String> q2 = string2bigrams(s2);
        int m = Math.max(q1.size(), q2.size());
        return commonBigramsCount(q1, s2) * 100 / m;
    }

    /**
     * False when either string is shorter than maxLen; otherwise compares exactly the first maxLen
     * characters.
     */
    public static boolean commonPrefix(String s1, String s2, int maxLen) {
        if (s1.length() < maxLen || s2.length() < maxLen) {
            return false;
        }
        return s1.substring(0, maxLen).equals(s2.substring(0, maxLen));
    }

    public static boolean commonSuffix(String s1, String s2, int maxLen) {
        if (s1.length() < maxLen || s2.length() < maxLen) {
            return false;
        }
        return s1.substring(s1.length() - maxLen).equals(s2.substring(s2.length() - maxLen));
    }

    /**
     * m is the length of the shorter string, and the rate is m minus the edit distance as a
     * percentage of m. "kitten" and "sitting" give (6 - 3) * 100 / 6 = 50. The distance can exceed
     * m, giving a negative rate: "ab" and "wxyz" give -100.
     */
    public static int distanceRate(String s1, String s2) {
        int l1 = s1.length();
        int l2 = s2.length();
        int m = l1 + l2 - Math.max(l1, l2);
        return (m - Utils.minDistance(s1, s2)) * 100 / m;
    }

    /**
     * Levenshtein distance with unit costs: dp[i][j] is the fewest single-character inserts,
     * deletes or replaces turning the first i characters of word1 into the first j of word2.
     * "kitten" to "sitting" is 3.
     */
    public static int minDistance(String word1, String word2) {
        int len1 = word1.length();
        int len2 = word2.length();

        // len1+1, len2+1, because finally return dp[len1][len2]
        int[][] dp = new int[len1 + 1][len2 + 1];

        for (int i = 0; i <= len1; i++) {
            dp[i][0] = i;
        }

        for (int j = 0; j <= len2; j++) {
            dp[0][j] = j;
        }

        //iterate though, and check last char
        for (int i = 0; i < len1; i++) {
            char c1 = word1.charAt(i);
            for (int j = 0; j < len2; j++) {
                char c2 = word2.charAt(j);

                //if last two chars equal
                if (c1 == c2) {
                    dp[i + 1][j + 1] = dp[i][j];
                } else {
                    //update dp value for +1 length
                    int replace = dp[i][j] + 1;
                    int insert = dp[i][j + 1] + 1;
                    int delete = dp[i + 1][j] + 1;

                    int min = Math.min(replace, insert);
                    min = Math.min(min, delete);
                    dp[i + 1][j + 1] = min;
                }
            }
        }

        return dp[len1][len2];
    }
}
