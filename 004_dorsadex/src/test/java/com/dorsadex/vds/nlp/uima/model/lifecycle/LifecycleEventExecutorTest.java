/*
 * Checks how LifecycleEventExecutor finds and calls annotated hooks. @OnInit methods run across
 * the class hierarchy, with their arguments filled by type from the parameter map, cache builder,
 * document and focus class. @OnDocumentComplete reaches every object in a tree of composite
 * feature extractors exactly once per call. Checked exceptions are wrapped in SdkException, while
 * runtime exceptions come through as they are. AnnotatorSorter puts an annotator before those that
 * declare @DependsOn its output.
 */
package com.dorsadex.vds.nlp.uima.model.lifecycle;

import com.dorsadex.nlp.uima.annotator.AnnotatorSorter;
import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LifecycleEventExecutorTest {

    private static final LifecycleEventExecutor EXECUTOR = LifecycleEventExecutor.getInstance();

    /**
     * Records every hook call in calls, so tests can check both which hooks ran and in what order.
     */
    static class Base implements FeatureExtractor<Token> {
        final List<String> calls = new ArrayList<>();

        @OnInit
        public void initialize() {
            calls.add("base");
        }

        @OnInit
        public void configure(Map<String, String> params, CacheBuilder cacheBuilder, Document document, Class<?> focus) {
            // The record shows each bound argument: the "k" parameter, whether a cache builder
            // arrived, the document (null when none is passed) and the focus class name.
            calls.add("configure " + params.get("k") + " " + (cacheBuilder != null) + " " + document + " " + focus.getSimpleName());
        }

        @Override
        public Collection<Feature> extract(Document document, Token element) {
            return Collections.emptyList();
        }
    }

    static class Derived extends Base {
        @Override
        public void initialize() {
            calls.add("derived");
        }

        @OnInit
        public void own() {
            calls.add("own");
        }
    }

    /**
     * Returns its children so the executor can walk further down the tree.
     */
    static class Composite implements CompositeFeatureExtractor<Token, Token> {
        final List<FeatureExtractor<Token>> children;
        int completes;

        Composite(List<FeatureExtractor<Token>> children) {
            this.children = children;
        }

        @OnDocumentComplete
        public void complete() {
            completes++;
        }

        @Override
        public Collection<FeatureExtractor<Token>> getChildrenFeatureExtractors() {
            return children;
        }

        @Override
        public Collection<Feature> extract(Document document, Token element) {
            return Collections.emptyList();
        }
    }

    static class Counting implements FeatureExtractor<Token> {
        int completes;

        @OnDocumentComplete
        public void complete(Document document, Class<Token> focus) {
            completes++;
        }

        @Override
        public Collection<Feature> extract(Document document, Token element) {
            return Collections.emptyList();
        }
    }

    static class Failing {
        @OnInit
        public void init(Map<String, String> params) throws IOException {
            // Throws a checked exception that carries the "file" parameter, so the wrapping test
            // can trace the cause.
            throw new IOException(params.get("file"));
        }
    }

    @DependsOn(Token.class)
    static class TokenConsumer implements Annotator<Document> {
        @Override
        public void process(Document document) {
        }
    }

    @Test
    void hooksOfSuperclassesRunOnceVirtuallyWithParametersBoundByType() {
        Derived derived = new Derived();
        Map<String, String> params = new HashMap<>();
        params.put("k", "v");

        // No document is passed, so configure receives null for it.
        EXECUTOR.executeInit(derived, params, new DefaultCacheBuilder(), Token.class);

        assertEquals(3, derived.calls.size());
        // The order of the two inherited hooks is not fixed, so they are sorted before comparing.
        // The subclass's own hook always comes third.
        assertEquals(Arrays.asList("configure v true null Token", "derived"), derived.calls.subList(0, 2).stream().sorted()
                .collect(java.util.stream.Collectors.toList()));
        assertEquals("own", derived.calls.get(2));
    }

    @Test
    void compositeChildrenGetTheEventOncePerCall() {
        Counting shared = new Counting();
        Composite inner = new Composite(Arrays.asList(shared));
        // shared is reachable three times, through inner, through outer and as a top-level target,
        // and inner is reachable once. Each still counts exactly one completion.
        Composite outer = new Composite(Arrays.asList(inner, shared));

        EXECUTOR.executeOnDocumentComplete(Arrays.asList(outer, shared), null, Token.class);

        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(outer.completes, inner.completes, shared.completes));
    }

    @Test
    void checkedFailuresAreWrappedAndRuntimeFailuresRethrown() {
        Map<String, String> params = new HashMap<>();
        params.put("file", "missing.csv");
        SdkException wrapped = assertThrows(SdkException.class, () -> EXECUTOR.executeInit(new Failing(), params));
        // The IOException comes back as the cause of the SdkException.
        assertEquals("missing.csv", wrapped.getCause().getMessage());

        // With no parameter map passed, the call fails with a NullPointerException. assertSame
        // proves it is that exact class, not wrapped and not a subclass.
        NullPointerException npe = assertThrows(NullPointerException.class, () -> EXECUTOR.executeInit(new Failing()));
        assertSame(NullPointerException.class, npe.getClass());
    }

    @Test
    void sorterPutsProducersBeforeConsumers() {
        TokenConsumer consumer = new TokenConsumer();
        TokenAnnotator tokenizer = new TokenAnnotator();
        // The consumer is listed first so the test shows the sorter moving it.
        List<Annotator<Document>> annotators = Arrays.asList(consumer, tokenizer);

        assertEquals(Arrays.asList(tokenizer, consumer), new AnnotatorSorter<>(annotators).sort());
    }
}
