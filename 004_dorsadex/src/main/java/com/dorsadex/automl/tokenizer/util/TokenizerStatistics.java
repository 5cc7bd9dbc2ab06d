/*
 * Holds per-id tokenizer counters (missed characters, token count and a fit count) that are built
 * with chained setters and merged by summing. add merges only instances that share the same id.
 * equals and hashCode cover the id and all three counters, so two merged totals compare equal only
 * when every sum matches.
 */
package com.dorsadex.automl.tokenizer.util;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class TokenizerStatistics {

    /**
     * Fixed at construction; it must be non-null before add is called, since add calls equals on
     * it.
     */
    private String id;
    private int charMissed;
    private int tokensCount;
    private int fit;

    public TokenizerStatistics(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getCharMissed() {
        return charMissed;
    }

    /**
     * Setters return this so a record can be built in one expression, as the CSV reader does.
     */
    public TokenizerStatistics setCharMissed(int charMissed) {
        this.charMissed = charMissed;
        return this;
    }

    public int getTokensCount() {
        return tokensCount;
    }

    public TokenizerStatistics setTokensCount(int tokensCount) {
        this.tokensCount = tokensCount;
        return this;
    }

    public int getFit() {
        return fit;
    }

    public TokenizerStatistics setFit(int fit) {
        this.fit = fit;
        return this;
    }

    /**
     * Adds each counter of the argument into this instance and leaves the argument unchanged; with
     * charMissed 3 and 5 the result is 8. A differing id makes checkState throw
     * IllegalStateException before any counter changes, and int sums wrap silently past
     * Integer.MAX_VALUE.
     */
    public void add(TokenizerStatistics statistics) {
        Preconditions.checkState(id.equals(statistics.id),
                "Cannot add statistics with different id. Expected:%s Found:%s.", id, statistics.id);
        charMissed += statistics.getCharMissed();
        tokensCount += statistics.getTokensCount();
        fit += statistics.getFit();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TokenizerStatistics statistics = (TokenizerStatistics) o;
        return charMissed == statistics.charMissed &&
                tokensCount == statistics.tokensCount &&
                fit == statistics.fit &&
                Objects.equals(id, statistics.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, charMissed, tokensCount, fit);
    }
}
