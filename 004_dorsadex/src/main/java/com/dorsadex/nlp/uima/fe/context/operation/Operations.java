/*
 * Static factories that build context operations from an output element type and window sizes, so
 * callers get an Operation without the package-private constructors. The two-argument next and
 * previous start their window at begin 0. The line neighbor factories fix both types to Line and
 * pick a direction.
 */
package com.dorsadex.nlp.uima.fe.context.operation;

import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;

public class Operations {
    private Operations() {
    }

    public static <I extends Element, O extends Element> Operation<I, O> covered(Class<O> type) {
        return new CoveredOperation<I, O>(type);
    }

    public static <I extends Element, O extends Element> Operation<I, O> covering(Class<O> type) {
        return new CoveringOperation<I, O>(type);
    }

    /**
     * Same as next(type, 0, count): the window starts right after the element, so count 3 yields
     * feature prefix "FL_0_3".
     */
    public static <I extends Element, O extends Element> Operation<I, O> next(Class<O> type, int count) {
        return next(type, 0, count);
    }

    /**
     * For example, next(type, 2, 3) asks findNext for 5 elements, skips the first 2 and indexes
     * the kept ones 2, 3 and 4.
     */
    public static <I extends Element, O extends Element> Operation<I, O> next(Class<O> type, int begin, int count) {
        return new NextOperation<I, O>(type, begin, count);
    }

    public static <I extends Element, O extends Element> Operation<I, O> previous(Class<O> type, int count) {
        return previous(type, 0, count);
    }

    public static <I extends Element, O extends Element> Operation<I, O> previous(Class<O> type, int begin, int count) {
        return new PreviousOperation<I, O>(type, begin, count);
    }

    public static Operation<Line, Line> leftLineNeighborByPosition(int count) {
        return new LineNeighborByPositionOperation(count, LineNeighborByPositionOperation.LineOperation.LEFT);
    }

    public static Operation<Line, Line> rightLineNeighborByPosition(int count) {
        return new LineNeighborByPositionOperation(count, LineNeighborByPositionOperation.LineOperation.RIGHT);
    }
}
