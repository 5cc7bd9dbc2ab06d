/*
 * Base chunk element with a type, a score and a data value, all changeable through setters. Its
 * Descriptor is self-typed so that subclasses can extend it. A subclass descriptor calls fill to
 * copy the shared fields onto its own instance and then sets its extra fields, as SubModelIeResult
 * does.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * A typed span found in a document (an entity), with a score and an optional data value.
 */
public class Chunk extends Element {

    protected String chunkType;
    /**
     * Stays 0.0 unless set, both here and in the descriptor.
     */
    protected double score;
    protected String dataValue;

    /**
     * Also builds detached chunks (see {@link AutoMLChunking#createChunks}).
     */
    public Chunk(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getChunkType() {
        return chunkType;
    }

    public void setChunkType(String chunkType) {
        this.chunkType = chunkType;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * @return the value the chunk stands for, or null
     */
    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    /**
     * The raw Descriptor is returned as Descriptor<?> because the wildcard self type cannot be
     * named; this is why warnings are suppressed.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Descriptor<?> descriptor() {
        return new Descriptor();
    }

    /**
     * Self-typed, so that the setters of every chunk type's descriptor return that descriptor.
     */
    public static class Descriptor<D extends Descriptor<D>> extends ElementDescriptor<D> {

        private String chunkType;
        private double score;
        private String dataValue;

        public D setChunkType(String chunkType) {
            this.chunkType = chunkType;
            return self();
        }

        public D setScore(double score) {
            this.score = score;
            return self();
        }

        public D setDataValue(String dataValue) {
            this.dataValue = dataValue;
            return self();
        }

        /**
         * Generic in C, so a subclass gets its own type back without a cast. For example, fill(new
         * SubModelIeResult(...)) returns a SubModelIeResult.
         */
        protected <C extends Chunk> C fill(C chunk) {
            chunk.chunkType = chunkType;
            chunk.score = score;
            chunk.dataValue = dataValue;
            return chunk;
        }

        @Override
        public Chunk create(Document document) {
            // Subclass descriptors override this method. A descriptor obtained from
            // Chunk.descriptor() makes a plain Chunk.
            return fill(new Chunk(document, getBegin(), getEnd()));
        }
    }
}
