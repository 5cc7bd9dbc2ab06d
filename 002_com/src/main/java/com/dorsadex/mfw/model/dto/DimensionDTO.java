/*
 * An immutable, serializable width and height. The of factory copies them from an AWT Dimension,
 * and toString prints both.
 */
package com.dorsadex.mfw.model.dto;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * A width and height.
 */
public class DimensionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int width;
    private final int height;

    public DimensionDTO(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The public fields are read at call time, so later changes to the Dimension do not reach this
     * object. A null argument throws NullPointerException.
     */
    public static DimensionDTO of(Dimension dimension) {
        return new DimensionDTO(dimension.width, dimension.height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "DimensionDTO{width=" + width + ", height=" + height + '}';
    }
}
