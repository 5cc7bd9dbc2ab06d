/*
 * Turns the bounding box of the layout block that covers a cell's first line into features for the
 * cell or for the elements inside it. onDocumentStart fills a position-keyed map once per
 * document. extract only reads that map, so it depends on onDocumentStart having run for the same
 * document. onDocumentComplete empties the map.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

import com.google.common.collect.Iterables;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Returns coordinates of the layout block covering the first line
 * in cell. Base - line index of the first line.
 * Left, right, top, bottom - coordinates of block
 */
@FeatureName(FirstLineRectangleFE.FEATURE_NAME)
public class FirstLineRectangleFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "FirstLineRect";

    /**
     * Being a TreeMap, it looks up keys through Position's comparison, so elements whose positions
     * compare equal share one entry.
     */
    private transient Map<Position, Coordinates> featureMap;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> klazz) {
        cacheBuilder.covered(Line.class, Cell.class);
        cacheBuilder.covered(Line.class, LayoutBlock.class);
        cacheBuilder.covered(klazz, Cell.class);

        featureMap = new TreeMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, final Class<T> klazz) {
        final Map<Cell, Collection<Line>> cellLineRel = document.findAllCovered(Cell.class, Line.class);

        for (final Map.Entry<Cell, Collection<Line>> entry : cellLineRel.entrySet()) {
            final Cell cell = entry.getKey();
            final Collection<Line> lines = entry.getValue();

            // Cells that cover no lines get no entry, so their elements produce no features.
            if (!lines.isEmpty()) {
                // The first line is whatever the line collection yields first; the null guard also
                // skips the cell when that element is null.
                final Line firstLine = Iterables.getFirst(lines, null);
                if (firstLine == null) {
                    continue;
                }
                final Collection<LayoutBlock> layoutBlocks = document.findCovering(LayoutBlock.class, firstLine);
                // When several layout blocks cover the line only the first one returned is used; a
                // line with no covering block leaves the cell without features.
                final LayoutBlock layoutBlock = Iterables.getFirst(layoutBlocks, null);
                if (layoutBlock == null) {
                    continue;
                }
                final Coordinates coordinates = new Coordinates(firstLine.getLineIndex(), layoutBlock.getLeftPosition(),
                        layoutBlock.getRightPosition(), layoutBlock.getTopPosition(), layoutBlock.getBottomPosition());
                // True when klazz is Cell or a subclass, and then the cell's position is the key.
                // Otherwise each covered klazz element is keyed, and an element under more than
                // one cell keeps the values of the last cell visited.
                if (Cell.class.isAssignableFrom(klazz)) {
                    featureMap.put(Position.of(cell), coordinates);
                } else {
                    final Collection<T> klazzList = document.findCovered(klazz, entry.getKey());

                    for (final T element : klazzList) {
                        featureMap.put(Position.of(element), coordinates);
                    }
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        final Coordinates coordinates = featureMap.get(Position.of(element));
        if (coordinates == null) {
            return Collections.emptyList();
        } else {
            // Always five features of weight 1 whose names carry the value, e.g. a block with left
            // edge 100 gives FirstLineRect_Left=100.
            final List<Feature> features = new ArrayList<>(5);
            features.add(new Feature(FEATURE_NAME + "_Base=" + coordinates.base, 1D));
            features.add(new Feature(FEATURE_NAME + "_Left=" + coordinates.left, 1D));
            features.add(new Feature(FEATURE_NAME + "_Right=" + coordinates.right, 1D));
            features.add(new Feature(FEATURE_NAME + "_Top=" + coordinates.top, 1D));
            features.add(new Feature(FEATURE_NAME + "_Bottom=" + coordinates.bottom, 1D));
            return features;
        }
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Emptying the map after each document stops positions from one document matching elements
        // of the next.
        featureMap.clear();
    }

    /**
     * Immutable holder for the first line's index and the four edges of its layout block.
     */
    static class Coordinates {
        final int base;
        final int left;
        final int right;
        final int top;
        final int bottom;

        Coordinates(final int base, final int left, final int right, final int top, final int bottom) {
            this.base = base;
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
