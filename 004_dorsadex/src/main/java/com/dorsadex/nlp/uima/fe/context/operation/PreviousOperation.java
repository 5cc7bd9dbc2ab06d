package com.dorsadex.nlp.uima.fe.context.operation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>Retrieves elements of type {@link O} which are preceding current element ({@link com.dorsadex.vds.sdk.api.nlp.model.Element}).</p>
 * <p>It takes list of {@link #begin} + {@link #count} elements which are preceding current one and drops the last {@link #begin}
 * of them. After this it increment current feature prefix names with position of elements to which they had been attached,
 * counted from the end of the kept list.</p>
 *
 * @param <I> Element to operate on
 * @param <O> Element to retrieve
 */
public class PreviousOperation<I extends Element, O extends Element> extends BaseOperation<I, O> {

    private Class<O> type;

    private int begin;

    private int count;

    /**
     * Delegate constructor call to superclass.
     */
    private PreviousOperation() {
    }

    PreviousOperation(Class<O> type, int begin, int count) {
        this.type = type;
        this.begin = begin;
        this.count = count;
        // The prefix encodes the range: begin 1, count 2 gives "PR_1_3".
        this.featureNamePrefix = String.join("_", "PR", String.valueOf(begin), String.valueOf(begin + count));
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
            List<O> newElements = document.findPrevious(type, element, to);
            // Highest index of the kept part. With 3 found and begin 1 it starts at 1, so list
            // positions 0 and 1 get indexes 1 and 0 and the last is dropped. If no more than begin
            // are found it is -1 and nothing is emitted.
            int index = Math.max(0, newElements.size() - begin) - 1;
            List<String> newPrefixes = generateNewPrefixes(prefixes);
            // Indexes count down to 0 from the end of the kept list, unlike NextOperation where
            // they start at begin.
            for (O newElement : newElements) {
                if (index >= 0) {
                    for (String prefix : newPrefixes) {
                        String newPrefix = applyPrefix(prefix, index);
                        result.put(newElement, newPrefix);
                    }
                    index--;
                } else {
                    break;
                }
            }
        }
        return result;
    }
}
