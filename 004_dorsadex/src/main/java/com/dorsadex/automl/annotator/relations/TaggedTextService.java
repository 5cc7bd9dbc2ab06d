package com.dorsadex.automl.annotator.relations;

import com.google.common.collect.Range;
import com.google.common.collect.TreeRangeSet;
import com.dorsadex.automl.util.TagUtils;
import com.dorsadex.nlp.automl.docparser.TagDTO;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A service for converting TagDTOs to documents with HTML-like tags.<br>
 * Can to process any overlapping tags, in particular, the ones with different priority(depth).
 */
public class TaggedTextService {

    /**
     * Builds a document with HTML-like tags
     * @param docText document text to process
     * @param tags tag collection to process
     * @return a document with HTML-like tags
     */
    @SuppressWarnings("PMD.CollapsibleIfStatements")
    public String tagDocument(String docText, Collection<TagDTO> tags) {
        // resolveOverlaps may reorder the given collection in place; the copy keeps the alien-tag
        // removal below from touching the caller's collection.
        List<TagDTO> tagsWithoutOverlaps = new ArrayList<>(resolveOverlaps(tags));

        StringBuilder docTextBuilder = new StringBuilder(docText);
        // From here on, all tag offsets refer to strippedText, not docText.
        removeAlienTags(docTextBuilder, tagsWithoutOverlaps);
        String strippedText = docTextBuilder.toString();

        // The result is sorted by start index, then sequence order, which the stack-based loop
        // below relies on.
        tags = splitOverlappingTags(tagsWithoutOverlaps, strippedText);

        // Stack of currently open tags, innermost on top; popping closes them innermost-first, so
        // the output stays properly nested.
        Deque<TagDTO> tagLevel = new ArrayDeque<>();
        int currentPosition = 0;
        // Capacity of twice the text length leaves room for the added markup.
        StringBuilder sb = new StringBuilder(strippedText.length() << 1);
        for (TagDTO tag : tags) {
            while (!tagLevel.isEmpty()) {
                TagDTO currentTag = tagLevel.peek();
                if (isBefore(currentTag, tag)) {
                    TagDTO topTag = tagLevel.pop();
                    sb.append(StringEscapeUtils.escapeHtml4(strippedText.substring(currentPosition, topTag.getEndIndex())));
                    sb.append(closingTag(topTag));
                    currentPosition = topTag.getEndIndex();
                } else {
                    break;
                }
            }

            //append text between the processing element and the previous one
            sb.append(StringEscapeUtils.escapeHtml4(strippedText.substring(currentPosition, tag.getStartIndex())));
            //append the processing element's opening tag
            sb.append(openingTag(tag));

            // currentPosition is the index in strippedText up to which text has already been
            // written.
            currentPosition = tag.getStartIndex();
            tagLevel.push(tag);
        }

        //append text after the last element
        while (!tagLevel.isEmpty()) {
            TagDTO t = tagLevel.pop();
            sb.append(StringEscapeUtils.escapeHtml4(strippedText.substring(currentPosition, t.getEndIndex())));
            sb.append(closingTag(t));
            currentPosition = t.getEndIndex();
        }
        // Text is always escaped with escapeHtml4, so a "<" in the document becomes "&lt;" and
        // cannot be read as markup.
        sb.append(StringEscapeUtils.escapeHtml4(strippedText.substring(currentPosition)));

        return sb.toString();
    }

    /**
     * Checks whether the first tag should be closed before the second one is opened
     */
    private static boolean isBefore(TagDTO outer, TagDTO inner) {
        // Example: an outer tag ending at 5 and the next tag starting at 5 close the outer tag
        // first only when its depth is not smaller than the next tag's depth.
        return outer.getEndIndex() < inner.getEndIndex() || outer.getEndIndex() == inner.getStartIndex() && getDepth(outer) >= getDepth(inner);
    }

    /**
     * Gets the tag depth value.<br>
     * Returns 2147...(Integer.MAX_VALUE) if the tag doesn't have depth property, placing it to the very bottom of tags' hierarchy.
     */
    private static int getDepth(TagDTO tag) {
        Integer tagDepth = TagUtils.getTagDepth(tag);
        if (tagDepth == null) {
            // Tags without a depth count as the deepest, so they close first at a shared boundary.
            return Integer.MAX_VALUE;
        }
        return tagDepth;
    }

    /**
     * Gets the tag sequence order value.<br>
     * Returns 2147...(Integer.MAX_VALUE) if the tag doesn't have sequence property.
     */
    private static int getSequenceOrder(TagDTO tag) {
        String seqOrder = tag.getAttribute("tag-sequence-order-artificial");
        if (seqOrder == null) {
            return Integer.MAX_VALUE;
        }
        // A non-numeric sequence attribute throws NumberFormatException.
        return Integer.valueOf(seqOrder);
    }

    /**
     * Removes the text covered by alien tags from the document and the alien tags from the collection,
     * shifting the offsets of the remaining tags.
     * @param docTextBuilder StringBuilder class based document to process
     * @param tags tag collection to process
     */
    private static void removeAlienTags(StringBuilder docTextBuilder, Collection<TagDTO> tags) {
        TreeRangeSet<Integer> cutRanges = TreeRangeSet.create();
        for (Iterator<TagDTO> iterator = tags.iterator(); iterator.hasNext();) {
            TagDTO tag = iterator.next();
            if (TagUtils.isAlienTag(tag)) {
                // Open-closed ranges: position p stands for the character at index p - 1, so a tag
                // [2, 5) gives (2, 5] and cuts characters 2 to 4.
                cutRanges.add(Range.openClosed(tag.getStartIndex(), tag.getEndIndex()));
                iterator.remove();
            }
        }

        // Maps each position to the number of cut characters before it. Sized so the default 0.75
        // load factor never forces a rehash.
        Map<Integer, Integer> offsetCache = new HashMap<>(Math.max((int) (docTextBuilder.length() / .75f) + 1, 16));
        int offset = 0;
        offsetCache.put(0, 0);
        for (int position = 1; position <= docTextBuilder.length(); position++) {
            if (cutRanges.contains(position)) {
                offset++;
            }
            // Example: cutting (2, 5] gives position 3 → 1, 4 → 2, 5 → 3 and 6 → 3, so a tag [6,
            // 8) moves to [3, 5).
            offsetCache.put(position, offset);
        }
        for (TagDTO curTag : tags) {
            // Offsets must lie in 0..length; any other offset finds no map entry, and unboxing the
            // null throws NullPointerException.
            curTag.setStartIndex(curTag.getStartIndex() - offsetCache.get(curTag.getStartIndex()));
            curTag.setEndIndex(curTag.getEndIndex() - offsetCache.get(curTag.getEndIndex()));
        }

        // Deleting from the end keeps the indices of the characters not yet visited valid.
        for (int position = docTextBuilder.length(); position > 0; position--) {
            if (cutRanges.contains(position)) {
                docTextBuilder.deleteCharAt(position - 1);
            }
        }
    }

    /**
     * Splits the overlap tags into non overlapping ones
     * @param tags Tag collection to process
     * @param docText document text
     * @return the non overlapping tag collection
     */
    private Collection<TagDTO> splitOverlappingTags(Collection<TagDTO> tags, String docText) {
        // A null or empty collection is returned as is.
        if (CollectionUtils.isEmpty(tags)) {
            return tags;
        }

        // Orders handed out below start at the largest existing tag order, or 0 if none, and grow
        // by one per kept or split tag.
        int nextOrder = tags.stream().mapToInt(tag -> Optional.ofNullable(TagUtils.getTagOrder(tag)).orElse(0)).max().orElse(0);
        List<TagDTO> renderedTags = new ArrayList<>();
        TreeSet<Integer> visitedOffsets = new TreeSet<>();
        for (TagDTO tag : tags) {
            //boundaries of already visited tags lying strictly inside the current tag
            NavigableSet<Integer> overlappedElements = visitedOffsets.subSet(tag.getStartIndex(), false, tag.getEndIndex(), false);
            // A tag containing earlier boundaries is cut at them; all its pieces share one order.
            if (CollectionUtils.isNotEmpty(overlappedElements)) {
                List<TagDTO> splittedTagList = splitAt(tag, docText, overlappedElements, nextOrder++);
                renderedTags.addAll(splittedTagList);
            } else {
                // Only whole extraction tags get a fresh order; other tags keep their own.
                if (TagUtils.isExtractionTag(tag)) {
                    TagUtils.setTagOrder(tag, nextOrder++);
                }
                renderedTags.add(tag);
            }
            // Both boundaries are recorded, so tags earlier in iteration order stay whole and
            // later ones are cut around them.
            visitedOffsets.add(tag.getStartIndex());
            visitedOffsets.add(tag.getEndIndex());
        }
        renderedTags.sort(byPosition().thenComparing(TaggedTextService::getSequenceOrder));
        return renderedTags;
    }

    /**
     * Splits a given tag at the given offset positions, skipping blank pieces
     */
    private List<TagDTO> splitAt(TagDTO tag, String docText, NavigableSet<Integer> positions, int currentOrder) {
        List<TagDTO> splittedTags = new ArrayList<>();
        Integer start = tag.getStartIndex();
        for (Integer pos : positions) {
            Integer end = pos;
            // Whitespace-only pieces are dropped, so a split can yield fewer pieces than
            // boundaries, or none.
            if (StringUtils.isNotBlank(docText.substring(start, end))) {
                TagDTO splittedTag = copyWithRange(tag, start, end, currentOrder);
                splittedTags.add(splittedTag);
            }
            start = end;
        }
        Integer end = tag.getEndIndex();
        if (StringUtils.isNotBlank(docText.substring(start, end))) {
            TagDTO splittedTag = copyWithRange(tag, start, end, currentOrder);
            splittedTags.add(splittedTag);
        }
        return splittedTags;
    }

    /**
     * Copies a tag with the given range and sequence order
     */
    private static TagDTO copyWithRange(TagDTO tag, Integer start, Integer end, int currentOrder) {
        // Only the range and order differ from the source tag.
        TagDTO splittedTag = new TagDTO(tag);
        splittedTag.setStartIndex(start);
        splittedTag.setEndIndex(end);
        TagUtils.setTagOrder(splittedTag, currentOrder);
        return splittedTag;
    }

    /**
     * Compares TagDTO's by its text occurrence position and sequence order
     */
    private static Comparator<TagDTO> byPosition() {
        return Comparator.comparing(TagDTO::getStartIndex).thenComparing(TaggedTextService::getSequenceOrder);
    }

    /**
     * Gets the tag's ending part
     */
    private static String closingTag(TagDTO tag) {
        return new StringBuilder("</").append(tag.getName()).append(">").toString();
    }

    /**
     * Gets the tag's starting part
     */
    private static String openingTag(TagDTO tag) {
        StringBuilder sb = new StringBuilder(new StringBuilder("<").append(tag.getName()).toString());
        for (Map.Entry<String, String> entry : tag.getAttributes().entrySet()) {
            String key = entry.getKey();
            // The artificial depth and sequence attributes are internal and never written; other
            // values are escaped with escapeXml11.
            if (!"tag-depth-artificial".equals(key) && !"tag-sequence-order-artificial".equals(key)) {
                sb.append(String.format(" %s=\"%s\"", key, StringEscapeUtils.escapeXml11(entry.getValue())));
            }
        }
        return sb + ">";
    }

    /**
     * Finds a collection of tags overlapping with at least two other tags
     * @param tags Tag collection to process
     * @return the found collection or an empty one
     */
    private static Set<TagDTO> findOverlapping(Collection<TagDTO> tags) {
        Set<TagDTO> overlappingGroup = new HashSet<>();
        for (TagDTO tag : tags) {
            int currentCollectionOverlapSize = 0;
            for (TagDTO possibleTag : tags) {
                // Closed ranges: tags that only touch at a boundary also count as overlapping.
                boolean isOverlap = Range.closed(possibleTag.getStartIndex(), possibleTag.getEndIndex()).isConnected(
                        Range.closed(tag.getStartIndex(), tag.getEndIndex()));
                if (isOverlap && !tag.equals(possibleTag)) {
                    currentCollectionOverlapSize += 1;
                }
            }
            // Only tags connected to at least two others are kept.
            if (currentCollectionOverlapSize > 1) {
                overlappingGroup.add(tag);
            }
        }
        return overlappingGroup;
    }

    /**
     * Moves partially overlapping tags to the end of the collection, ordered by start index
     */
    private Collection<TagDTO> resolveOverlaps(Collection<TagDTO> tags) {
        Set<TagDTO> tagsToResolve = new HashSet<>();
        List<TagDTO> sortedTags = new ArrayList<>(tags);
        // After sorting by start, only neighbours are compared.
        sortedTags.sort(Comparator.comparingInt(TagDTO::getStartIndex));

        for (int i = 0; i < sortedTags.size() - 1; i++) {
            TagDTO sourceTag = sortedTags.get(i);
            TagDTO possibleOverlappingTag = sortedTags.get(i + 1);
            Range<Integer> sourceTagRange = Range.closed(sourceTag.getStartIndex(), sourceTag.getEndIndex());
            Range<Integer> possibleOverlappingTagRange = Range.closed(possibleOverlappingTag.getStartIndex(), possibleOverlappingTag.getEndIndex());
            // Partial overlap only: [0, 5] with [3, 8] qualifies, while touching [0, 5] with [5,
            // 8] and nested [0, 8] with [3, 5] do not.
            if (sourceTagRange.isConnected(possibleOverlappingTagRange)
                    && sourceTag.getEndIndex() > possibleOverlappingTag.getStartIndex()
                    && sourceTag.getEndIndex() < possibleOverlappingTag.getEndIndex()) {
                tagsToResolve.add(sourceTag);
                tagsToResolve.add(possibleOverlappingTag);
            }
        }
        if (tagsToResolve.isEmpty()) {
            return tags;
        }
        Set<TagDTO> overlaps = findOverlapping(tagsToResolve);
        // Among the multiply overlapping tags, those that again overlap at least two others stay
        // in place; only the rest are moved.
        Set<TagDTO> overlapsOverlaps = findOverlapping(overlaps);
        overlaps.removeAll(overlapsOverlaps);
        // If every tag would be moved, the order is left unchanged.
        if (tags.size() != overlaps.size()) {
            List<TagDTO> additionalTags = new ArrayList<>();
            overlaps.forEach(candidateToDrop -> {
                additionalTags.add(candidateToDrop);
                // Removes from the given collection, so it must be mutable.
                tags.remove(candidateToDrop);
            });
            additionalTags.sort(Comparator.comparingInt(TagDTO::getStartIndex));
            // Moved tags go last, so splitOverlappingTags cuts them at boundaries of tags that
            // come before them.
            tags.addAll(additionalTags);
        }
        return tags;
    }
}
