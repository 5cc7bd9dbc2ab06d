/*
 * Merges OCR layout blocks on each page that sit side by side on roughly the same line into wider
 * blocks whose text spans are trimmed of surrounding whitespace. Blocks are sorted by top
 * position. Each unhandled non-blank block starts a descriptor, which repeatedly absorbs the first
 * block found to its right within 90% of its own height vertically, widening its right edge and
 * text span. Absorbed non-blank blocks also get their own trimmed descriptors. All original blocks
 * of the page are then removed and replaced by the collected descriptors, so blank blocks that
 * start no chain disappear. The handledBlocks set lets each block take part in at most one chain.
 */
package com.dorsadex.vds.nlp.uima.annotator;

import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class OcrTextBlockAnnotator implements Annotator {

    @Override
    public void process(Document document) {
        Collection<Page> pages = document.findAll(Page.class);
        for (Page page : pages) {
            List<LayoutBlock.Descriptor> mergedBlocks = new ArrayList<>();

            Collection<LayoutBlock> layoutBlocks = document.findCovered(LayoutBlock.class, page).stream()
                    .sorted(Comparator.comparingInt(LayoutBlock::getTopPosition))
                    .collect(Collectors.toList());

            Set<LayoutBlock> handledBlocks = new HashSet<>();

            for (LayoutBlock layoutBlock : layoutBlocks) {
                // Blank blocks never start a chain. The add call returns false for a block already
                // absorbed into an earlier chain, which skips it here.
                if (StringUtils.isBlank(layoutBlock.getText()) || !handledBlocks.add(layoutBlock)) {
                    continue;
                }

                LayoutBlock.Descriptor compactLayoutBlock = fillTextBlockDescriptor(layoutBlock);

                LayoutBlock nextLayoutBlock = findAdjacentBlock(layoutBlocks, compactLayoutBlock);
                // The chain stops when no block lies to the right or when the nearest one is
                // already handled. A blank neighbour is marked handled without moving the right
                // edge, so the next search finds it again and the chain ends.
                while (nextLayoutBlock != null && handledBlocks.add(nextLayoutBlock)) {
                    if (!StringUtils.isBlank(nextLayoutBlock.getText())) {
                        compactLayoutBlock.setRight(nextLayoutBlock.getRightPosition());
                        // The begin and end are widened to cover the neighbour's trimmed text. For
                        // example, a span [10, 20) absorbing a block [25, 32) with text "ab cd  "
                        // becomes [10, 30). The top and bottom stay those of the first block.
                        compactLayoutBlock.setBegin(Math.min(compactLayoutBlock.getBegin(), nextLayoutBlock.getBegin() + getLeadingWhitespaceLength(nextLayoutBlock)));
                        compactLayoutBlock.setEnd(Math.max(compactLayoutBlock.getEnd(), nextLayoutBlock.getEnd() - getTrailingWhitespaceLength(nextLayoutBlock)));
                        // we need to create descriptors to get data from original, non-changed descriptor
                        mergedBlocks.add(fillTextBlockDescriptor(nextLayoutBlock));
                    }
                    nextLayoutBlock = findAdjacentBlock(layoutBlocks, compactLayoutBlock);
                }
                // don't forget to add the first block
                mergedBlocks.add(compactLayoutBlock);
            }

            // Every original block of the page is removed, including blank and absorbed ones,
            // before the new descriptors are added.
            layoutBlocks.forEach(document::remove);
            mergedBlocks.forEach(document::add);
        }
    }

    /**
     * Copies the geometry and trims the text span. For example, a block [10, 15) with text "  ab "
     * becomes [12, 14).
     */
    protected LayoutBlock.Descriptor fillTextBlockDescriptor(LayoutBlock layoutBlock) {
        LayoutBlock.Descriptor result = LayoutBlock.descriptor();
        result.setBegin(layoutBlock.getBegin() + getLeadingWhitespaceLength(layoutBlock));
        result.setEnd(layoutBlock.getEnd() - getTrailingWhitespaceLength(layoutBlock));
        result.setLeft(layoutBlock.getLeftPosition());
        result.setRight(layoutBlock.getRightPosition());
        result.setTop(layoutBlock.getTopPosition());
        result.setBottom(layoutBlock.getBottomPosition());
        return result;
    }

    private static LayoutBlock findAdjacentBlock(Collection<LayoutBlock> layoutBlocks, LayoutBlock.Descriptor previousLayoutBlock) {
        // The tolerance is 90% of the current block's height, truncated. A block with top 100 and
        // bottom 120 gives 18, so blocks with tops from 82 to 118 qualify if they start right of
        // its right edge. The first match in top order is returned.
        int verticalThreshold = (int) ((previousLayoutBlock.getBottom() - previousLayoutBlock.getTop()) * 0.9);
        return layoutBlocks.stream().filter(it -> it.getTopPosition() >= (previousLayoutBlock.getTop() - verticalThreshold) &&
                it.getTopPosition() <= (previousLayoutBlock.getTop() + verticalThreshold) &&
                it.getLeftPosition() > previousLayoutBlock.getRight())
                .findFirst()
                .orElse(null);
    }

    private static int getTrailingWhitespaceLength(LayoutBlock layoutBlock) {
        String text = layoutBlock.getText();
        // The trailing whitespace length is the text length minus the length after removing the
        // final whitespace run; "ab  " gives 2.
        return text.length() - text.replaceAll("\\s+$", "").length();
    }

    private static int getLeadingWhitespaceLength(LayoutBlock layoutBlock) {
        String text = layoutBlock.getText();
        // The leading whitespace length is counted the same way at the start of the text; "  ab"
        // gives 2.
        return text.length() - text.replaceAll("^\\s+", "").length();
    }
}
