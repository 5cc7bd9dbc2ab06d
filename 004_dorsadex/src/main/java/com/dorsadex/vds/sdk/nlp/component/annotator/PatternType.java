/*
 * Picks a regex engine by constant. Each constant compiles a regex and wraps the result in the
 * RegexPattern wrapper that matches that engine.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.nlp.uima.util.regex.JavaPattern;
import com.dorsadex.nlp.uima.util.regex.Re2jPattern;
import com.dorsadex.nlp.uima.util.regex.RegexPattern;

/**
 * Regex engine of a pattern.
 */
public enum PatternType {
    /** java.util.regex */
    JAVA {
        @Override
        public RegexPattern compile(String regex) {
            // Goes through PatternCache, which delegates compilation to RegexpUtils.
            return new JavaPattern(PatternCache.getPattern(regex));
        }
    },
    /** RE2/J: linear time, no backreferences or lookaround */
    RE2J {
        @Override
        public RegexPattern compile(String regex) {
            // Calls RegexpUtils.pattern2 directly, not PatternCache.
            return new Re2jPattern(RegexpUtils.pattern2(regex));
        }
    };

    public abstract RegexPattern compile(String regex);
}
