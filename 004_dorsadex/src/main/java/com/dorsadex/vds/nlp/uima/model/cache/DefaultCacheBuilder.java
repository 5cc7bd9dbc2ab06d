/*
 * Gathers index requests, each a covered type, a covering type and a direction, from the fluent
 * calls and from sets produced by findIndexes. Everything lands in one synchronized,
 * insertion-ordered set, so repeated requests collapse and several threads may register at once;
 * getIndexes returns a copy.
 */
package com.dorsadex.vds.nlp.uima.model.cache;

import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.IndexType;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Collects the indexes the components register, accumulated over calls, for
 * {@code AutoMLDocument.initializeCache}.
 */
public class DefaultCacheBuilder implements CacheBuilder {

    /**
     * The synchronized wrapper guards single adds, but iterating it needs the lock that getIndexes
     * takes.
     */
    private final Set<IndexData> indexes = Collections.synchronizedSet(new LinkedHashSet<>());

    @Override
    public CacheBuilder covered(Class<? extends Element> covered, Class<? extends Element> covering) {
        indexes.add(new IndexData(covered, covering, IndexType.COVERED));
        return this;
    }

    @Override
    public CacheBuilder covering(Class<? extends Element> covered, Class<? extends Element> covering) {
        indexes.add(new IndexData(covered, covering, IndexType.COVERING));
        return this;
    }

    @Override
    public CacheBuilder bidirectional(Class<? extends Element> covered, Class<? extends Element> covering) {
        // Stored with its own type, so a pair registered as COVERED and as BIDIRECTIONAL stays two
        // entries.
        indexes.add(new IndexData(covered, covering, IndexType.BIDIRECTIONAL));
        return this;
    }

    /**
     * Adds the indexes found on a component ({@code LifecycleEventExecutor.findIndexes}).
     *
     * @param indexes  index entries
     * @param forClass the focus class of the component (not needed when an entry names both classes)
     */
    public void addIndexData(Set<?> indexes, Class<? extends Element> forClass) {
        // A null set adds nothing; elements that are not IndexData are skipped without error.
        if (indexes == null) {
            return;
        }
        for (Object index : indexes) {
            if (index instanceof IndexData) {
                this.indexes.add((IndexData) index);
            }
        }
    }

    /**
     * @return every registered index, without duplicates
     */
    public Set getIndexes() {
        // Copying under the set's own monitor stops a concurrent add from breaking the copy; the
        // caller gets an independent set in registration order.
        synchronized (indexes) {
            return new LinkedHashSet<>(indexes);
        }
    }

    /**
     * One index: covered-type elements inside covering-type elements, in a direction.
     */
    public static final class IndexData {
        private final Class<? extends Element> covered;
        private final Class<? extends Element> covering;
        private final IndexType type;

        public IndexData(Class<? extends Element> covered, Class<? extends Element> covering, IndexType type) {
            this.covered = covered;
            this.covering = covering;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IndexData)) {
                return false;
            }
            IndexData other = (IndexData) o;
            // Class does not override equals, so == gives the same result; calling
            // covered(Cell.class, Table.class) twice leaves one entry.
            return covered == other.covered && covering == other.covering && type == other.type;
        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, as hash-based sets require.
            return Objects.hash(covered, covering, type);
        }
    }
}
