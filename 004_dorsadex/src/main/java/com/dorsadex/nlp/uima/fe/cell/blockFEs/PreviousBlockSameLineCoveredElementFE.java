package com.dorsadex.nlp.uima.fe.cell.blockFEs;

import com.dorsadex.nlp.uima.util.BlockTagUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Base feature extractor working on block tags.
 *
 * For each block tag the nearest preceding block tag is found. The lines of both blocks are paired
 * in order; every line of the current block (or each matching element covered by it) gets one feature
 * per element found in the paired line of the preceding block.
 */
public abstract class PreviousBlockSameLineCoveredElementFE<T extends Element> implements FeatureExtractor<T> {

    /**
     * Subclasses must create this map before the first document and clear it afterwards, because
     * extract and buildFeatures assume it is non-null.
     */
    protected transient Map<T, Collection<Feature>> featureMap;

    protected abstract Collection<String> getElementsInLine(Document document, Line line);

    protected abstract Predicate<Tag> getTagFilter();

    protected abstract String getBaseFeatureName();

    @Override
    public Collection<Feature> extract(Document document, T element) {
        return featureMap.getOrDefault(element, Collections.emptyList());
    }

    /**
     * Fills featureMap for one document. When one element is reached from more than one block, the
     * block visited last wins, and the visit order is not fixed.
     */
    protected void buildFeatures(Document document, Class<T> matchingClass) {
        Map<Tag, Collection<Line>> tagLines =
                findBlockTagLines(document);
        // for each tag find left neighbour block and its lines
        for (Entry<Tag, Collection<Line>> tagEntry : tagLines.entrySet()) {
            Optional<Tag> previousNeighbour = findLeftNeighbour(document, tagEntry.getKey(), getTagFilter());
            if (previousNeighbour.isPresent()) {
                Collection<Line> outerTagLines = tagEntry.getValue();
                Collection<Line> leftTagLines = tagLines.get(previousNeighbour.get());
                // Pairing stops at the shorter block, so extra lines of the current block get no
                // features.
                Iterator<Line> leftTagLinesIterator = leftTagLines.iterator();
                Iterator<Line> outerTagLinesIterator = outerTagLines.iterator();
                while (leftTagLinesIterator.hasNext() && outerTagLinesIterator.hasNext()) {
                    // pair lines of the left block with lines of the current block
                    Line leftLine = leftTagLinesIterator.next();
                    Line outerTagLine = outerTagLinesIterator.next();
                    // elements found in the left line
                    Collection<String> elementsInLine = getElementsInLine(document, leftLine);
                    if (elementsInLine.isEmpty()) {
                        // nothing to add
                        continue;
                    }
                    Collection<Feature> currentLineFeatures = elementsInLine.stream()
                            .map(elementText ->
                                    new Feature(joinWithUnderscore(getBaseFeatureName(),
                                            elementText), 1.0))
                            .collect(Collectors.toList());
                    // When the focus class is Line or a subtype, the line itself is the key, which
                    // is what makes the unchecked cast hold. Otherwise every matching element
                    // covered by the line shares the same feature list.
                    if (Line.class.isAssignableFrom(matchingClass)) {
                        featureMap.put((T) outerTagLine, currentLineFeatures);
                    } else {
                        document.findCovered(matchingClass, outerTagLine)
                                .forEach(matchedElement -> featureMap.put(matchedElement, currentLineFeatures));
                    }

                }
            }

        }
    }

    private static Map<Tag, Collection<Line>> findBlockTagLines(Document document) {
        // Results are collected into a HashMap, so blocks come out in no fixed order.
        return document.findAllCovered(Tag.class, Line.class)
                .entrySet()
                .stream()
                .filter(entry -> BlockTagUtil.isBlockElement(entry.getKey()))
                .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
    }

    /**
     * Searches first among tags enclosing this one, then among tags over the text from offset 0 to
     * this tag's begin. "Last" means last in the order findCovering returns.
     */
    protected Optional<Tag> findLeftNeighbour(Document document, Tag tag,
                                              Predicate<Tag> tagFilter) {
        List<Tag> coveringTags = document.findCovering(Tag.class, tag).stream().filter(tagFilter)
                .collect(Collectors.toList());
        Optional<Tag> predecessor = findLastBlockNeighbour(coveringTags, tag, tagFilter);
        if (predecessor.isPresent()) {
            return predecessor;
        }
        // in case not found among covering tags
        // find any neighbour tag to the left of current
        List<Tag> coveringFromTheLeft =
                document.findCovering(Tag.class, 0, tag.getBegin()).stream().filter(tagFilter)
                        .collect(Collectors.toList());
        if (coveringFromTheLeft.isEmpty()) {
            return Optional.empty();
        }
        // else return the last block tag found to the left
        return findLastBlockNeighbour(coveringFromTheLeft, tag, tagFilter);
    }

    private Optional<Tag> findLeftNeighbourBefore(Document document, Tag tag,
                                                  Predicate<Tag> tagFilter) {
        List<Tag> coveringFromTheLeft =
                document.findCovering(Tag.class, 0, tag.getBegin()).stream().filter(tagFilter)
                        .collect(Collectors.toList());
        if (coveringFromTheLeft.isEmpty()) {
            return Optional.empty();
        }
        // else return the last block tag found to the left
        return findLastBlockNeighbour(coveringFromTheLeft, tag, tagFilter);
    }

    /**
     * Skips the tag itself and any non-block tag. The reduce keeps the final survivor, and an
     * empty list yields Optional.empty.
     */
    private static Optional<Tag> findLastBlockNeighbour(List<Tag> coveringTags, Tag tag,
                                                        Predicate<Tag> tagFilter) {
        return coveringTags.stream()
                .filter(coveringTag -> !coveringTag.equals(tag) && BlockTagUtil.isBlockElement(coveringTag))
                .filter(tagFilter)
                .reduce((first, second) -> second);
    }

    private List<Feature> toFeatures(Collection<String> elementsData) {
        String baseFeatureName = getBaseFeatureName();
        return elementsData.stream()
                .map(elementString ->
                        new Feature(joinWithUnderscore(baseFeatureName,
                                elementString), 1.0))
                .collect(Collectors.toList());
    }

    /**
     * For example, ("PBSLCT", "Total") gives "PBSLCT_Total".
     */
    private static String joinWithUnderscore(String baseFeatureName, String elementText) {
        return String.join("_", baseFeatureName, elementText);
    }
}
