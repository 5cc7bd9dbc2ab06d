package com.dorsadex.mfw.model.dto;

import java.awt.Point;
import java.io.Serializable;

/**
 * A point; (Integer.MIN_VALUE, Integer.MIN_VALUE) means unknown or hidden.
 */
public class PointDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int x;
    private final int y;

    public PointDTO(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static PointDTO of(Point point) {
        return new PointDTO(point.x, point.y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "PointDTO{x=" + x + ", y=" + y + '}';
    }
}
