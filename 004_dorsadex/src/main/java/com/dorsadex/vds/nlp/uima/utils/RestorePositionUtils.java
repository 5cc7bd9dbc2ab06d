/*
 * Maps spans measured in a text from which ranges were cut back onto the text with those ranges
 * put back. The length of each cut range is added to every span lying after it, and only to the
 * end of a span that encloses it.
 */
package com.dorsadex.vds.nlp.uima.utils;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.ArrayList;
import java.util.List;

public final class RestorePositionUtils {

    //utility class
    private RestorePositionUtils() {
    }

    /**
     * Positions must be in ascending order, because delta and pos carry over between them and pos
     * makes subRangeSet skip ranges already applied. For example, with cut range [2,5) the span
     * (0,2) stays as it is, while the span (2,4) becomes (5,7). An empty set returns the input
     * list itself.
     */
    public static List<Position> restorePositions(RangeSet<Integer> restoreRangeSet, List<Position> positions) {
        if (restoreRangeSet.isEmpty()) {
            return positions;
        }
        List<Position> restoredPositions = new ArrayList<>();
        int delta = 0;
        int pos = 0;
        for (Position position : positions) {
            int begin = position.getBegin() + delta;
            int end = position.getEnd() + delta;
            // shift positions by the lengths of the restored ranges lying before or inside them
            for (Range<Integer> range : restoreRangeSet.subRangeSet(Range.greaterThan(pos)).asRanges()) {
                int rangeDelta = range.upperEndpoint() - range.lowerEndpoint();
                if (range.lowerEndpoint() <= begin) {
                    begin += rangeDelta;
                    end += rangeDelta;
                    delta += rangeDelta;
                    pos = range.upperEndpoint();
                } else if (range.lowerEndpoint() < end) {
                    end += rangeDelta;
                    delta += rangeDelta;
                    pos = range.upperEndpoint();
                } else {
                    break;
                }
            }
            restoredPositions.add(new Position(begin, end));
        }

        return restoredPositions;
    }
}
