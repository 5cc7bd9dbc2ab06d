package com.dorsadex.nlp.uima.fe.context.operation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * <p>Retrieves elements of type {@link O} which are following current element ({@link com.dorsadex.vds.sdk.api.nlp.model.Element}).</p>
 * <p>It takes list of {@link #begin} + {@link #count} elements which are following current one, skips first {@link #begin} of them
 * and takes {@link #count} of them in document-order. After this it increment current feature prefix names with position of list
 * of elements to which they had been attached.</p>
 *
 * @param <I> Element to operate on
 * @param <O> Element to retrieve
 */
public class NextOperation<I extends Element, O extends Element> extends BaseOperation<I, O> {

    /**
     * Output element type passed to document.findNext and returned by getOutputType.
     */
    private Class<O> type;

    private int begin;

    private int count;

    /**
     * Delegate constructor call to superclass.
     */
    private NextOperation() {
    }

    /**
     * begin is how many following elements are skipped and count how many are kept after them. The
     * prefix encodes the range: begin 1, count 2 gives "FL_1_3".
     */
    NextOperation(Class<O> type, int begin, int count) {
        this.type = type;
        this.begin = begin;
        this.count = count;
        this.featureNamePrefix = String.join("_", "FL", String.valueOf(begin), String.valueOf(begin + count));
    }

    @Override
    public Class<O> getOutputType() {
        return type;
    }

    @Override
    public ListMultimap<O, String> apply(Document document, ListMultimap<I, String> elementsContext) {
        int to = begin + count;
        ListMultimap<O, String> result = ArrayListMultimap.create();
        for (Map.Entry<I, Collection<String>> entry : elementsContext.asMap().entrySet()) {
            I element = entry.getKey();
            Collection<String> prefixes = entry.getValue();
            // Fetches up to begin + count following elements and keeps only the part after the
            // first begin. With begin 1 and count 2 the 2nd and 3rd are kept. Near the document
            // end the kept list can be shorter or empty.
            List<O> newElements = document.findNext(type, element, to).stream()
                    .skip(begin)
                    .limit(count)
                    .collect(Collectors.toList());
            List<String> newPrefixes = generateNewPrefixes(prefixes);
            // Indexes start at begin, so they are offsets from the current element, not positions
            // within the kept list.
            int index = begin;
            for (O newElement : newElements) {
                for (String prefix : newPrefixes) {
                    String newPrefix = applyPrefix(prefix, index);
                    // An output element reached from several input elements collects the prefixes
                    // of all of them.
                    result.put(newElement, newPrefix);
                }
                index++;
            }
        }
        return result;
    }
}
