/*
 * For each input line, finds the nearest layout blocks to its left or right on the same page or
 * content that overlap it vertically, and passes on the first line of each such block.
 * findNeighborLines locates the focus line's block and its enclosing page. It filters candidate
 * blocks with isNeighborBlock, sorts them by the edge facing the focus and keeps count of them.
 * apply then labels each neighbor line with the incoming prefixes, the LNL_ or LNR_ count prefix
 * and its rank. The @Indexes declaration lists the covering and covered lookups between Line,
 * LayoutBlock, Page and Content that these searches use.
 */
package com.dorsadex.nlp.uima.fe.context.operation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Index;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.IndexType;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Indexes;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Page;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;

/**
 * Finds the 'n' line neighbours, either left or right, taking into account only conjunction position on a
 * vertical axis(blocks overlap).
 */
@Indexes({
        @Index(covered = Line.class, covering = LayoutBlock.class, type = IndexType.COVERING),
        @Index(covered = Line.class, covering = Page.class, type = IndexType.COVERING),
        @Index(covered = Line.class, covering = Content.class, type = IndexType.COVERING),
        @Index(covered = Line.class, covering = LayoutBlock.class, type = IndexType.COVERED),
        @Index(covered = LayoutBlock.class, covering = Content.class, type = IndexType.COVERED),
        @Index(covered = LayoutBlock.class, covering = Page.class, type = IndexType.COVERED)
})
public class LineNeighborByPositionOperation extends BaseOperation<Line, Line> {

    // Maximum number of neighbor blocks kept per line. It is passed to Stream.limit, so 0 yields
    // no neighbors and a negative value throws IllegalArgumentException.
    private int count;
    private LineOperation operation;

    // Chooses the search side and supplies the first segment of the prefix, LNL or LNR.
    public enum LineOperation {

        LEFT("LNL"),
        RIGHT("LNR");

        private String operationName;

        LineOperation(String operationName) {
            this.operationName = operationName;
        }

        public final String getOperationName() {
            return operationName;
        }
    }

    private LineNeighborByPositionOperation() {
        //disable
    }

    LineNeighborByPositionOperation(int count, LineOperation operation) {
        this.count = count;
        this.operation = operation;
        // Example: count 2 to the right gives LNR_2.
        featureNamePrefix = String.join("_", operation.getOperationName(), String.valueOf(count));
    }

    @Override
    public Class<Line> getOutputType() {
        return Line.class;
    }

    // The index i is the neighbor's rank in sort order, so an incoming prefix X gives X_LNR_2_0
    // for the line of the first right-hand block. Lines without a layout block get no neighbors.
    public ListMultimap<Line, String> apply(Document document, ListMultimap<Line, String> contexts) {
        ListMultimap<Line, String> result = ArrayListMultimap.create();
        for (Map.Entry<Line, Collection<String>> entry : contexts.asMap().entrySet()) {
            Line element = entry.getKey();
            List<Line> neighborLines = findNeighborLines(document, element);
            List<String> newPrefixes = generateNewPrefixes(entry.getValue());
            for (int i = 0; i < neighborLines.size(); i++) {
                Line neighborLine = neighborLines.get(i);
                for (String prefix : newPrefixes) {
                    result.put(neighborLine, applyPrefix(prefix, i));
                }
            }
        }
        return result;
    }

    private List<Line> findNeighborLines(Document document, Line focusLine) {
        // When several blocks cover the line, the last one returned is taken as the focus block.
        LayoutBlock focusLayoutBlock = Iterables.getLast(document.findCovering(LayoutBlock.class, focusLine), null);
        if (focusLayoutBlock == null) {
            return Collections.emptyList();
        }

        // A covering Page is preferred, and Content becomes the scope only when no page covers the
        // line.
        Element pageOrContent = Iterables.getFirst(document.findCovering(Page.class, focusLine), null);
        if (pageOrContent == null) {
            pageOrContent = Iterables.getFirst(document.findCovering(Content.class, focusLine), null);
        }

        List<LayoutBlock> layoutBlocks = document.findCovered(LayoutBlock.class, pageOrContent);
        // For LEFT, blocks with the largest right edge come first; for RIGHT, blocks with the
        // smallest left edge come first. Only the first count blocks survive the limit.
        List<LayoutBlock> neighbourBlocks = layoutBlocks.stream()
                .filter(layoutBlock -> isNeighborBlock(focusLayoutBlock, layoutBlock))
                .sorted(operation == LineOperation.LEFT
                        ? Comparator.comparing(LayoutBlock::getRightPosition).reversed()
                        //sort from left to right
                        : Comparator.comparing(LayoutBlock::getLeftPosition))
                .limit(count)
                .collect(Collectors.toList());

        // Each kept block contributes only the first line it covers.
        return neighbourBlocks
                .stream()
                .map(block -> Iterables.getFirst(document.findCovered(Line.class, block), null))
                .collect(Collectors.toList());
    }

    /**
     * Checks 2 conditions:
     * - if layout block really on the correct side of another one
     * - if they are groups at the same horizontal axis
     */
    private boolean isNeighborBlock(LayoutBlock focus, LayoutBlock given) {
        // Excludes the focus block itself, which would otherwise pass both tests.
        if (focus.equals(given)) {
            return false;
        }

        return isBeyondInDirection(focus, given) && isVerticallyOverlapping(focus, given);
    }

    private boolean isBeyondInDirection(LayoutBlock focus, LayoutBlock given) {
        // Compares like edges. For LEFT, focus left 100 and given left 40 qualifies, so blocks
        // that overlap horizontally can pass, and equal edges count on either side.
        return operation == LineOperation.LEFT
                ? given.getLeftPosition() <= focus.getLeftPosition()
                : given.getRightPosition() >= focus.getRightPosition();
    }

    private static boolean isVerticallyOverlapping(LayoutBlock focus, LayoutBlock given) {
        // These ranges span top to bottom, so they are vertical.
        // Range.between orders its bounds, and isOverlappedBy counts touching edges. Example:
        // 10..20 and 20..30 overlap.
        Range<Integer> givenVerticalRange = Range.between(given.getTopPosition(), given.getBottomPosition());
        Range<Integer> focusVerticalRange = Range.between(focus.getTopPosition(), focus.getBottomPosition());
        return givenVerticalRange.isOverlappedBy(focusVerticalRange);
    }
}
