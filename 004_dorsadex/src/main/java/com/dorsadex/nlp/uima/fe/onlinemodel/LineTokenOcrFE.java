/*
 * Builds n-gram features from the words on one side of a focus element, and ContextDirection
 * chooses which side. extract gathers context tokens ordered from nearest to farthest. It takes
 * the tokens of the element's own layout block on that side first, then the tokens of neighbouring
 * blocks on the same side that lie within a band one block-height above and below. It then turns
 * positions 0 to nGramRange-1 into unigram, bigram and trigram feature names. No per-document
 * state is kept: everything is recomputed on each extract call.
 */
package com.dorsadex.nlp.uima.fe.onlinemodel;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

@FeatureName(LineTokenOcrFE.FEATURE_NAME)
public class LineTokenOcrFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "tokenOcr";
    /**
     * This is the prefix of every feature name, for example tokenOcr_LEFT for direction LEFT, so
     * that left and right extractors never share names.
     */
    private final String baseFeatureName;
    /**
     * This is the largest number of context positions turned into features. It is also the token
     * count at which neighbour gathering stops.
     */
    private final int nGramRange;
    private final ContextDirection direction;

    public LineTokenOcrFE(int nGramRange, ContextDirection direction) {
        this.direction = direction;
        this.baseFeatureName = new StringBuilder(FEATURE_NAME).append("_").append(direction).toString();
        this.nGramRange = nGramRange;
    }

    @OnInit
    public void init(CacheBuilder builder, Class<T> focusElementType) {
        // Declares to the cache the covering and covered pairs that extract later queries: the
        // block around an element, the page around a block, the tokens in a block and the blocks
        // on a page.
        builder.covering(focusElementType, LayoutBlock.class);
        builder.covering(LayoutBlock.class, Page.class);
        builder.covered(Token.class, LayoutBlock.class);
        builder.covered(LayoutBlock.class, Page.class);
    }

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        List<Feature> features = new ArrayList<>();
        List<String> contextTokens = gatherContextTokens(document, focusElement);
        // With nGramRange 3 and at least three tokens, this loop emits six features: unigrams at
        // 0, 1 and 2, bigrams 0-1 and 1-2, and the trigram 0-1-2. Fewer tokens lower the loop
        // bound, and an empty token list gives no features.
        for (int i = 0; i < Math.min(contextTokens.size(), nGramRange); i++) {
            final String featureName = buildNGramKey(baseFeatureName, Collections.singletonList(i), contextTokens);
            features.add(new Feature(featureName, 1.));
            if (i - 1 >= 0) {
                final String bigramFeatureName = buildNGramKey(baseFeatureName, Arrays.asList(i - 1, i), contextTokens);
                features.add(new Feature(bigramFeatureName, 1.));
            }
            if (i - 2 >= 0) {
                final String trigramFeatureName = buildNGramKey(baseFeatureName, Arrays.asList(i - 2, i - 1, i), contextTokens);
                features.add(new Feature(trigramFeatureName, 1.));
            }
        }
        return features;
    }

    private List<String> gatherContextTokens(Document document, Element focusElement) {
        // Only the first covering layout block is used. An element with no block, or a block on no
        // page, yields an empty list.
        final Optional<LayoutBlock> layoutBlock = document.findCovering(LayoutBlock.class, focusElement).stream()
                .findFirst();
        List<String> blockTokens = new ArrayList<>();
        if (layoutBlock.isPresent()) {
            final LayoutBlock block = layoutBlock.get();
            final Optional<Page> page = document.findCovering(Page.class, block).stream().findFirst();
            if (page.isPresent()) {
                final Page docPage = page.get();
                final List<String> lineContextTokens = getBlockContextTokens(document, block, focusElement);
                blockTokens.addAll(lineContextTokens);

                // Tokens are combined from the element's own line and neighbouring lines,
                // so the search uses the upper/lower edges of the block, not those of the focus element
                final int bottomPosition = block.getBottomPosition();
                final int topPosition = block.getTopPosition();
                final int rightPosition = block.getRightPosition();
                final int leftPosition = block.getLeftPosition();
                // For example, a block from top 100 to bottom 120 has height 20, so neighbours are
                // searched in the band from 80 to 140.
                final int blockHeight = bottomPosition - topPosition;
                final int searchTop = topPosition - blockHeight;
                final int searchBottom = bottomPosition + blockHeight;

                List<LayoutBlock> neighbors = findNeighborBlocks(document, docPage, searchTop, searchBottom, leftPosition, rightPosition);
                for (LayoutBlock neighbor : neighbors) {
                    final List<String> neighborTokens = getElementTokens(document, neighbor);
                    blockTokens.addAll(neighborTokens);
                    // The limit is checked only after a whole neighbour's tokens are added. The
                    // list can therefore grow past nGramRange, and at least one neighbour is added
                    // even when the own-block tokens already fill it. extract uses only the first
                    // nGramRange entries.
                    if (blockTokens.size() >= nGramRange) {
                        break;
                    }
                }
            }
        }
        return blockTokens;
    }

    private List<String> getElementTokens(Document document, Element element) {
        List<String> elementTokens = document.findCovered(Token.class, element)
                .stream()
                .map(token -> token.getText().toLowerCase()).collect(Collectors.toList());
        // For LEFT the tokens are reversed so that index 0 is the word at the block's right end,
        // which is the end facing the element.
        if (direction == ContextDirection.LEFT) {
            Collections.reverse(elementTokens);
        }
        return elementTokens;
    }

    private List<String> getBlockContextTokens(Document document, LayoutBlock block, Element element) {
        if (direction == ContextDirection.LEFT) {
            List<String> leftTokens = document.findCovered(Token.class, block.getBegin(), element.getBegin())
                    .stream()
                    .map(token -> token.getText().toLowerCase())
                    .collect(Collectors.toList());
            // Reversed like the neighbour blocks' tokens, so that index 0 is the token next to the element.
            Collections.reverse(leftTokens);
            return leftTokens;
        } else {
            return document.findCovered(Token.class, element.getEnd(), block.getEnd())
                    .stream()
                    .map(token -> token.getText().toLowerCase())
                    .collect(Collectors.toList());
        }
    }

    private List<LayoutBlock> findNeighborBlocks(Document document, Page page, int top, int bottom, int left, int right) {
        // The bounds are strict. A neighbour must start below top and end above bottom. For LEFT
        // it must start left of the focus block's left edge, so the focus block itself never
        // qualifies; for RIGHT it must start right of that block's right edge.
        return document.findCovered(LayoutBlock.class, page)
                .stream()
                .filter(x -> {
                    final int xBottomPosition = x.getBottomPosition();
                    final int xTopPosition = x.getTopPosition();
                    final int xLeftPosition = x.getLeftPosition();
                    if (direction == ContextDirection.LEFT) {
                        return xTopPosition > top && xBottomPosition < bottom && xLeftPosition < left;
                    } else {
                        return xTopPosition > top && xBottomPosition < bottom && xLeftPosition > right;
                    }
                })
                .sorted(Comparator.comparing(x -> direction == ContextDirection.LEFT ? (-x.getLeftPosition()) : x.getLeftPosition()))
                .collect(Collectors.toList());
    }

    /**
     * For example, prefix tokenOcr_RIGHT with indices [0, 1] and tokens [total, due] gives
     * tokenOcr_RIGHT_0_1=total_due. The index part names the positions and the part after = names
     * the words.
     */
    private static String buildNGramKey(String prefix, List<Integer> keyIndices, List<String> keys) {
        final StringBuilder key = new StringBuilder();
        final StringBuilder value = new StringBuilder();
        key.append(prefix);
        value.append("=");
        for (int keyIndex : keyIndices) {
            key.append("_");
            key.append(keyIndex);
            value.append(keys.get(keyIndex));
            value.append("_");
        }
        // remove last _
        value.deleteCharAt(value.length() - 1);
        return key.toString() + value.toString();
    }
}
