/*
 * Holds five BIESO tag scores for one named field. The object is built either directly, with all
 * scores at 0.0 and filled through setters, or through the chained Builder, as BiesoIterator does
 * for each CSV row.
 */
package com.dorsadex.nlp.uima.util.checker;

/**
 * Scores of the begin, inside, end, single and outside tags
 * of one field in one row of data.
 */
public class BiesoScores {

    private String fieldName;
    private double begin;
    private double inside;
    private double end;
    private double single;
    private double outside;

    /**
     * Leaves every score at the default 0.0 until a setter is called.
     */
    public BiesoScores(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Copies the builder's current values, so later builder calls do not change an object that is
     * already built.
     */
    public BiesoScores(Builder builder) {
        this.fieldName = builder.fieldName;
        this.begin = builder.begin;
        this.inside = builder.inside;
        this.end = builder.end;
        this.single = builder.single;
        this.outside = builder.outside;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public double getBegin() {
        return begin;
    }

    public void setBegin(double begin) {
        this.begin = begin;
    }

    public double getInside() {
        return inside;
    }

    public void setInside(double inside) {
        this.inside = inside;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getOutside() {
        return outside;
    }

    public void setOutside(double outside) {
        this.outside = outside;
    }

    /**
     * Each setter stores one score and returns the same builder for chaining. Scores that are
     * never set stay 0.0, which is how BiesoIterator leaves out columns missing from the CSV
     * header.
     */
    public static class Builder {
        private String fieldName;
        private double begin;
        private double inside;
        private double end;
        private double single;
        private double outside;

        public Builder(String fieldName) {
            this.fieldName = fieldName;
        }

        /**
         * Can be called more than once; each call returns a new BiesoScores holding the values set
         * so far.
         */
        public BiesoScores build() {
            return new BiesoScores(this);
        }

        public Builder begin(double begin) {
            this.begin = begin;
            return this;
        }

        public Builder inside(double inside) {
            this.inside = inside;
            return this;
        }

        public Builder end(double end) {
            this.end = end;
            return this;
        }

        public Builder single(double single) {
            this.single = single;
            return this;
        }

        public Builder outside(double outside) {
            this.outside = outside;
            return this;
        }
    }
}
