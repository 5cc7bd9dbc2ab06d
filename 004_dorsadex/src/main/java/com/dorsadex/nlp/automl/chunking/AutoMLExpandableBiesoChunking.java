/*
 * Converts between chunk spans and per-element BIESO tags, in both directions. createOutcomes
 * finds, for each focus element, the first chunk it overlaps, then tags runs of consecutive
 * elements that share that chunk. createChunks scans tags left to right and keeps one open chunk,
 * as a start index and a type. It closes that chunk on E, S or O, on a new B, or on a change of
 * type. Chunks are built by reflection from chunkClass.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * BIESO chunking: outcomes are {@code B-<type>}, {@code I-<type>}, {@code E-<type>}, {@code S-<type>} and
 * {@code O}. A focus element belongs to a chunk when it overlaps it, fully or partly ("expandable").
 */
public class AutoMLExpandableBiesoChunking<F extends Element, C extends Chunk> implements AutoMLChunking<String, F, C> {

    public static final String BEGIN = "B";
    public static final String INSIDE = "I";
    public static final String END = "E";
    public static final String SINGLE = "S";
    public static final String OUTSIDE = "O";

    protected final Class<F> focusClass;
    protected final Class<C> chunkClass;

    public AutoMLExpandableBiesoChunking(Class<F> focusClass, Class<C> chunkClass) {
        this.focusClass = focusClass;
        this.chunkClass = chunkClass;
    }

    @Override
    public List<String> createOutcomes(Document document, List<F> focusElements, List<C> chunks) {
        // the chunk each focus element belongs to (the first one it overlaps), or null
        List<C> owners = new ArrayList<>();
        for (F focusElement : focusElements) {
            // The first overlapping chunk in list order wins. An element that overlaps two chunks
            // belongs only to the earlier one.
            owners.add(chunks.stream().filter(c -> overlaps(c, focusElement)).findFirst().orElse(null));
        }
        List<String> outcomes = new ArrayList<>();
        for (int i = 0; i < owners.size(); i++) {
            C owner = owners.get(i);
            if (owner == null) {
                outcomes.add(OUTSIDE);
                continue;
            }
            // Owners are compared by identity, so two adjacent chunks of the same type still get
            // separate runs. With chunk X of type t and chunk Y of type u, owners [X, X, X, null,
            // Y] give B-t, I-t, E-t, O, S-u.
            boolean first = i == 0 || owners.get(i - 1) != owner;
            boolean last = i == owners.size() - 1 || owners.get(i + 1) != owner;
            String tag = first && last ? SINGLE : first ? BEGIN : last ? END : INSIDE;
            outcomes.add(tag + "-" + owner.getChunkType());
        }
        return outcomes;
    }

    @Override
    public List<C> createChunks(Document document, List<F> focusElements, List<String> outcomes) {
        List<C> chunks = new ArrayList<>();
        // Outcomes or focus elements beyond the length of the shorter list are ignored.
        int size = Math.min(focusElements.size(), outcomes.size());
        int start = -1;
        String type = null;
        for (int i = 0; i < size; i++) {
            String outcome = outcomes.get(i);
            String tag = tagOf(outcome);
            String outcomeType = typeOf(outcome);
            boolean opens = BEGIN.equals(tag) || SINGLE.equals(tag)
                    || ((INSIDE.equals(tag) || END.equals(tag)) && (start < 0 || !outcomeType.equals(type)));
            // Before a new chunk opens, or on O, a chunk that is still open is closed at the
            // previous element.
            if (start >= 0 && (opens || OUTSIDE.equals(tag))) {
                chunks.add(createChunk(document, focusElements, start, i - 1, type));
                start = -1;
            }
            if (opens) {
                start = i;
                type = outcomeType;
            }
            // S and E close the chunk at once, even one they have just opened. For example, [B-x,
            // I-x, E-x, S-y] yields elements 0..2 as type x and 3..3 as type y.
            if (start >= 0 && (SINGLE.equals(tag) || END.equals(tag))) {
                chunks.add(createChunk(document, focusElements, start, i, type));
                start = -1;
            }
        }
        // A chunk still open at the end, as after [B-x, I-x], runs to the last element.
        if (start >= 0) {
            chunks.add(createChunk(document, focusElements, start, size - 1, type));
        }
        return chunks;
    }

    /**
     * @return B, I, E, S or O; anything else counts as O
     */
    protected String tagOf(String outcome) {
        if (outcome == null || outcome.isEmpty()) {
            return OUTSIDE;
        }
        String tag = outcome.substring(0, 1);
        return BEGIN.equals(tag) || INSIDE.equals(tag) || END.equals(tag) || SINGLE.equals(tag) ? tag : OUTSIDE;
    }

    protected String typeOf(String outcome) {
        int dash = outcome.indexOf('-');
        // Everything after the first dash is the type, so B-a-b has type a-b. An outcome without a
        // dash, such as O, has no type text.
        return dash < 0 ? "" : outcome.substring(dash + 1);
    }

    protected C createChunk(Document document, List<F> focusElements, int first, int last, String type) {
        try {
            // Needs a public constructor taking (Document, int, int). The span runs from the begin
            // of the first focus element to the end of the last. A missing or failing constructor
            // surfaces as SdkException.
            Constructor<C> constructor = chunkClass.getConstructor(Document.class, int.class, int.class);
            C chunk = constructor.newInstance(document, focusElements.get(first).getBegin(), focusElements.get(last).getEnd());
            chunk.setChunkType(type);
            return chunk;
        } catch (ReflectiveOperationException e) {
            throw new SdkException("Cannot create chunk of " + chunkClass.getName(), e);
        }
    }

    private static boolean overlaps(Element chunk, Element element) {
        // The comparisons are strict, so spans that only touch, with one ending at 5 and the other
        // beginning at 5, do not overlap.
        return element.getBegin() < chunk.getEnd() && chunk.getBegin() < element.getEnd();
    }
}
