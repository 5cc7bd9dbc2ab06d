package com.dorsadex.mfw.modellegacy.dto;

/**
 * A point of a legacy component description.
 */
public class PointDTO {

    private final int x;
    private final int y;

    public PointDTO(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
