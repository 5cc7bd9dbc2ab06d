/*
 * Keeps one process-wide seed, set from the clock when the class loads; set pins it to a chosen
 * value and marks it fixed, while reset draws a fresh clock value and clears that mark. get, set
 * and reset are static synchronized, so they lock on the class object.
 */
package com.dorsadex.nlp.uima.util.random;

/**
 * Holds a global random seed that can be fixed or reset.
 */
public final class RandomSeed {

    private final static RandomSeed randomSeed = new RandomSeed();
    private static boolean fixedSeed;

    private long seed;

    private RandomSeed() {
        seed = System.currentTimeMillis();
    }

    public static synchronized long get() {
        return randomSeed.seed;
    }

    public static synchronized void set(final long seed) {
        randomSeed.seed = seed;
        fixedSeed = true;
    }

    public static boolean isFixedSeed() {
        return fixedSeed;
    }

    public static synchronized void reset() {
        randomSeed.seed = System.currentTimeMillis();
        fixedSeed = false;
    }

}
