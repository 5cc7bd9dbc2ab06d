/*
 * Layout block element that carries page coordinates as well as its text span. The descriptor
 * collects top, bottom, left and right with fluent setters, and create copies all four into a new
 * block. Nothing here checks that top is below bottom or that left is below right, so callers must
 * keep the order the class comment describes.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A block of text with its position on the page; y grows downward (top &lt; bottom).
 */
public class LayoutBlock extends Element {

    /**
     * Set only by Descriptor.create and zero for any coordinate the descriptor never set.
     */
    private int top;
    private int bottom;
    private int left;
    private int right;

    public LayoutBlock(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public int getTopPosition() {
        return top;
    }

    public int getBottomPosition() {
        return bottom;
    }

    public int getLeftPosition() {
        return left;
    }

    public int getRightPosition() {
        return right;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private int top;
        private int bottom;
        private int left;
        private int right;

        public Descriptor setTop(int top) {
            this.top = top;
            return this;
        }

        public Descriptor setBottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        public Descriptor setLeft(int left) {
            this.left = left;
            return this;
        }

        public Descriptor setRight(int right) {
            this.right = right;
            return this;
        }

        public int getTop() {
            return top;
        }

        public int getBottom() {
            return bottom;
        }

        public int getRight() {
            return right;
        }

        @Override
        public LayoutBlock create(Document document) {
            // Copies all four coordinates unchanged from the descriptor; a block never set up
            // gives 0 for each of them.
            LayoutBlock block = new LayoutBlock(document, getBegin(), getEnd());
            block.top = top;
            block.bottom = bottom;
            block.left = left;
            block.right = right;
            return block;
        }
    }
}
