package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Class that finds {@link Annotator}s that produces {@link Element}s of specified type.
 *
 * @param <T> the type of {@link Document} {@link Annotator}s work with
 */
public class AnnotatorFinder<T extends Document> {

    private List<Annotator<T>> annotators;

    private LifecycleEventExecutor eventExecutor = LifecycleEventExecutor.getInstance();

    public AnnotatorFinder(List<Annotator<T>> annotators) {
        this.annotators = annotators;
    }

    /**
     * Finds {@link Annotator}s that produces the specified type of {@link Element}.
     *
     * @param elementClass the type of {@link Element}s
     * @return the list of {@link Annotator}s
     */
    public List<Annotator<T>> findAnnotatorsByProducesAttribute(Class<? extends Element> elementClass) {
        // Matching is by exact class equality on the declared produced types, so an annotator
        // producing only a subclass of elementClass is not returned; input order is kept and no
        // match gives an empty list.
        return annotators.stream().filter(annotator ->
                eventExecutor.getProducesElementTypes(annotator.getClass()).contains(elementClass))
                .collect(Collectors.toList());
    }
}
