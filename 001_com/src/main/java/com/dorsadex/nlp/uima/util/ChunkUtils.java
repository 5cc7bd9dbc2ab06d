package com.dorsadex.nlp.uima.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Util class for averaging results for chunks
 *
 */
public class ChunkUtils {

    private ChunkUtils() {
        //defeat instantiation.
    }


    /**
     * @param chunkScores - list of scores for chunks
     * @param fromIndex   - first elem of chunk (inclusive)
     * @param toIndex     - last elem of chunk (inclusive)
     * @return calculates average score for chunk.
     */
    public static Double getAverageChunkScore(List<Double> chunkScores, int fromIndex, int toIndex) {
        // A toIndex past the list end gives null instead of an exception; a negative fromIndex
        // still throws.
        if (chunkScores.size() <= toIndex) {
            return null;
        } else {
            Double score = 0d;
            for (int i = fromIndex; i <= toIndex; i++) {
                score += chunkScores.get(i);
            }
            // Both bounds count, e.g. scores [0.2, 0.4, 0.9] with 1..2 give (0.4 + 0.9) / 2 =
            // 0.65.
            return score / (toIndex - fromIndex + 1);
        }
    }

    /**
     * @param chunkScores list of scores for chunks
     * @param chunkRange  range of chunks
     * @return calculates average score for chunk.
     */
    public static Double getAverageChunkScore(List<Double> chunkScores, String chunkRange) {
        // The range is "from:to", e.g. "0:2"; a missing bound throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        String[] rangeBounds = StringUtils.split(chunkRange, ":");
        return getAverageChunkScore(chunkScores, Integer.valueOf(rangeBounds[0]), Integer.valueOf(rangeBounds[1]));
    }

    /**
     * @return calculates chunks scores for chunk range
     */
    public static Map<Integer, Double> getChunkScores(List<Double> chunkScores, String chunkRange) {
        String[] rangeBounds = StringUtils.split(chunkRange, ":");
        return getChunkScores(chunkScores, Pair.of(Integer.valueOf(rangeBounds[0]), Integer.valueOf(rangeBounds[1])));
    }


    /**
     * @return calculates chunks scores for the chunks' range [left,right]
     */
    public static Map<Integer, Double> getChunkScores(List<Double> chunkScores, Pair<Integer, Integer> chunkRange) {
        Map<Integer, Double> result = new HashMap<>();
        // A right bound past the list end gives an empty map, not null as the averaging method
        // returns.
        if (chunkScores.size() > chunkRange.getRight()) {
            for (int i = chunkRange.getLeft(); i <= chunkRange.getRight(); i++) {
                result.put(i, chunkScores.get(i));
            }
        }
        return result;
    }

}
