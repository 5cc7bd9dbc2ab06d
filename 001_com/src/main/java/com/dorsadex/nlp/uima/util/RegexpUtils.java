/*
 * Caches compiled regular expressions so that each pattern string and flags pair is compiled once,
 * for both java.util.regex and RE2J. Methods without a suffix use the java.util.regex cache, and
 * methods ending in 2 use the RE2J cache. The matcher, find, matches and replace helpers fetch the
 * cached pattern and build a fresh matcher on each call. finderX picks an engine for each pattern
 * string: RE2J when it compiles, java.util.regex otherwise. It keeps that choice cached.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.re2j.PatternSyntaxException;
import com.dorsadex.nlp.uima.util.regex.JavaMatcher;
import com.dorsadex.nlp.uima.util.regex.JavaPattern;
import com.dorsadex.nlp.uima.util.regex.Re2jMatcher;
import com.dorsadex.nlp.uima.util.regex.Re2jPattern;
import com.dorsadex.nlp.uima.util.regex.RegexPattern;

import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpUtils {

    private RegexpUtils() {
        throw new UnsupportedOperationException("RegexpUtils is a utility class - don't instantiate it!");
    }

    /**
     * Cache key that pairs the pattern text with its flags, so the same text compiled with
     * different flags gets separate entries; equals and hashCode both use exactly these two
     * fields.
     */
    private static class PatternCacheKey {

        private String pattern;
        private int flags;

        public PatternCacheKey(String pattern, int flags) {
            this.pattern = pattern;
            this.flags = flags;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Example: the key ("a+", 2) hashes as 31 * (31 * 1 + 2) + "a+".hashCode().
            result = prime * result + flags;
            result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            PatternCacheKey other = (PatternCacheKey) obj;
            if (flags != other.flags) {
                return false;
            }

            if (pattern == null) {
                if (other.pattern != null) {
                    return false;
                }
            } else if (!pattern.equals(other.pattern)) {
                return false;
            }

            return true;
        }

    }

    /**
     * Built without a size limit or expiry, so every distinct pattern and flags pair stays cached
     * for the life of the class. Compile errors thrown by load are not stored, so each later
     * request compiles again.
     */
    private static final LoadingCache<PatternCacheKey, Pattern> COMPILED_PATTERNS =
            CacheBuilder.newBuilder().initialCapacity(1000).build(new CacheLoader<PatternCacheKey, Pattern>() {
                @Override
                public final Pattern load(PatternCacheKey key) {
                    return Pattern.compile(key.pattern, key.flags);
                }
            });

    /**
     * Uses the same key type as the java cache, but the flags here are RE2J flag values. The two
     * caches are separate, so equal integers that mean different flags in each library never
     * collide.
     */
    private static final LoadingCache<PatternCacheKey, com.google.re2j.Pattern> COMPILED_PATTERNS2 =
            CacheBuilder.newBuilder().build(new CacheLoader<PatternCacheKey, com.google.re2j.Pattern>() {
                @Override
                public final com.google.re2j.Pattern load(PatternCacheKey key) {
                    return com.google.re2j.Pattern.compile(key.pattern, key.flags);
                }
            });

    // Prefers RE2J and falls back to java.util.regex when RE2J cannot compile the pattern
    private static final LoadingCache<String, RegexPattern> FINDER_AND_MATCHERS =
            CacheBuilder.newBuilder().build(new CacheLoader<String, RegexPattern>() {
                @Override
                public final RegexPattern load(String pattern) {
                    try {
                        // An invalid or unsupported RE2J pattern surfaces here as
                        // UncheckedExecutionException, because the RE2J cache wraps what its
                        // loader throws. For example, a backreference such as (a)\1 is rejected by
                        // RE2J and ends up as a JavaPattern.
                        return new Re2jPattern(pattern2(pattern));
                    } catch (PatternSyntaxException | UncheckedExecutionException e) {
                        return new JavaPattern(RegexpUtils.pattern(pattern));
                    }
                }
            });

    /**
     * Pattern cache
     *
     * @param pattern - pattern as a String
     * @return pattern ({@link java.util.regex.Pattern})
     */
    public static Pattern pattern(String pattern) {
        return pattern(pattern, 0);
    }

    /**
     * Pattern cache
     *
     * @param pattern - pattern as a String
     * @param flags   - flag (see {@code java.util.regex.Pattern.*} flags)
     * @return pattern ({@link java.util.regex.Pattern})
     */
    public static Pattern pattern(String pattern, int flags) {
        try {
            // Only checked loader failures arrive as ExecutionException. A PatternSyntaxException
            // from Pattern.compile is unchecked, so the cache throws it wrapped in
            // UncheckedExecutionException, which passes this catch.
            return COMPILED_PATTERNS.get(new PatternCacheKey(pattern, flags));
        } catch (ExecutionException e) {
            throw new RuntimeException(String.format("Error when getting a pattern [%s] from cache", pattern), e);
        }
    }

    /**
     * Pattern cache, but patterns here are google.RE2J
     *
     * @param pattern - pattern as a String
     * @return pattern ({@link com.google.re2j.Pattern})
     */

    public static com.google.re2j.Pattern pattern2(String pattern) {
        return pattern2(pattern, 0);
    }

    /**
     * Pattern cache, but patterns here are google.RE2J
     *
     * @param pattern - pattern as a String
     * @param flags   - flag (see {@code com.google.re2j.Pattern.*} flags)
     * @return pattern ({@link com.google.re2j.Pattern})
     */
    public static com.google.re2j.Pattern pattern2(String pattern, int flags) {
        try {
            return COMPILED_PATTERNS2.get(new PatternCacheKey(pattern, flags));
        } catch (ExecutionException e) {
            throw new RuntimeException(String.format("Error when getting a pattern [%s] from cache", pattern), e);
        }
    }

    public static Matcher matcher(String content, String pattern) {
        return pattern(pattern).matcher(content);
    }

    public static com.google.re2j.Matcher matcher2(String content, String pattern) {
        return pattern2(pattern).matcher(content);
    }

    public static JavaMatcher finder(String content, String pattern) {
        // Each call makes a new wrapper, but the compiled pattern comes from the cache.
        return new JavaMatcher(RegexpUtils.pattern(pattern), content);
    }

    public static JavaPattern finder(String pattern) {
        return new JavaPattern(RegexpUtils.pattern(pattern));
    }

    public static Re2jMatcher finder2(String content, String pattern) {
        return new Re2jPattern(RegexpUtils.pattern2(pattern)).matcher(content);
    }

    public static Re2jPattern finder2(String pattern) {
        return new Re2jPattern(RegexpUtils.pattern2(pattern));
    }

    public static RegexPattern finderX(String pattern) {
        try {
            // Keyed by pattern text alone, so finderX always compiles with flags 0.
            return FINDER_AND_MATCHERS.get(pattern);
        } catch (ExecutionException e) {
            throw new RuntimeException(String.format("Error when getting a finderX [%s] from cache", pattern), e);
        }
    }

    public static boolean matches(String content, String pattern) {
        return matcher(content, pattern).matches();
    }

    public static boolean matches2(String content, String pattern) {
        return matcher2(content, pattern).matches();
    }

    public static boolean find(String content, String pattern) {
        return matcher(content, pattern).find();
    }

    public static boolean find2(String content, String pattern) {
        return matcher2(content, pattern).find();
    }

    public static boolean find(String content, String pattern, int from) {
        // The matcher is reset and the search starts at index from; java.util.regex throws
        // IndexOutOfBoundsException when from is negative or past the content length.
        return matcher(content, pattern).find(from);
    }

    public static boolean find2(String content, String pattern, int from) {
        return matcher2(content, pattern).find(from);
    }

    public static String replaceAll(String content, String pattern, String replace) {
        // The engine interprets the replacement string, so $ and backslash in replace refer to
        // groups or escapes rather than literal text.
        return matcher(content, pattern).replaceAll(replace);
    }

    public static String replaceAll2(String content, String pattern, String replace) {
        return matcher2(content, pattern).replaceAll(replace);
    }

    public static String replaceFirst(String content, String pattern, String replace) {
        return matcher(content, pattern).replaceFirst(replace);
    }

    public static String replaceFirst2(String content, String pattern, String replace) {
        return matcher2(content, pattern).replaceFirst(replace);
    }

}
