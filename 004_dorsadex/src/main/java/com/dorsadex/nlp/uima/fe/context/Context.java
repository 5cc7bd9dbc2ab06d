/*
 * Runs a chain of operations that walks from one focus element to related context elements, each
 * element carrying the feature-name prefixes collected on the way. Builder collects the
 * operations, and build gives each Context its own copy, so the builder can keep adding without
 * affecting contexts already built.
 */
package com.dorsadex.nlp.uima.fe.context;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.nlp.uima.fe.context.operation.Operation;
import com.dorsadex.vds.nlp.fe.context.ShortContextName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of operations from a focus element to its context elements.
 *
 * @param <F> focus type
 * @param <S> context type
 */
public class Context<F extends Element, S extends Element> {

    /**
     * getOperations exposes this list live; adding to it changes later execute calls.
     */
    private List<Operation> operations = new ArrayList<>();

    public Context() {
    }

    public List<Operation> getOperations() {
        return operations;
    }

    /**
     * Applies the operations in order, starting from the focus element with the prefix
     * {@link ShortContextName#CTX}.
     *
     * @return the context elements with their feature name prefixes
     */
    @SuppressWarnings("unchecked")
    public ListMultimap<S, String> execute(Document document, F focus) {
        // A raw multimap is used because each operation changes the element type; the final return
        // to S is unchecked.
        ListMultimap current = ArrayListMultimap.create();
        current.put(focus, ShortContextName.CTX.name());
        for (Operation operation : operations) {
            // Once a step yields nothing, the remaining operations are skipped and the empty
            // multimap is returned.
            if (current.isEmpty()) {
                break;
            }
            current = operation.apply(document, current);
        }
        // With no operations, the result is the focus element itself under the CTX prefix.
        return current;
    }

    public static class Builder<F extends Element, S extends Element> {
        private final List<Operation> operations = new ArrayList<>();

        public Builder<F, S> operation(Operation<?, ?> operation) {
            operations.add(operation);
            return this;
        }

        public Context<F, S> build() {
            Context<F, S> context = new Context<>();
            context.operations = new ArrayList<>(operations);
            return context;
        }
    }
}
