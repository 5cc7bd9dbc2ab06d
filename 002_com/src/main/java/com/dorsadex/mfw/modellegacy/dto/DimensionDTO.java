package com.dorsadex.mfw.modellegacy.dto;

/**
 * A size of a legacy component description.
 */
public class DimensionDTO {

    private final int width;
    private final int height;

    public DimensionDTO(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
