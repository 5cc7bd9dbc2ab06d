/*
 * Adapts one fixed Point to Selenium's Coordinates. Screen, viewport and page positions all return
 * that same point, with no scroll or offset applied. The auxiliary value is the point's JSON text,
 * built with the shared Gson.
 */
package com.dorsadex.rpa.helpers;

import com.dorsadex.common.utils.GsonUtils;

import org.openqa.selenium.Point;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * Coordinates backed by a fixed point: screen, viewport and page positions are all that point.
 */
public class PointedCoordinates implements Coordinates {

    private Point point;

    public PointedCoordinates(int x, int y) {
        this(new Point(x, y));
    }

    public PointedCoordinates(Point point) {
        this.point = point;
    }

    @Override
    public Point onScreen() {
        return point;
    }

    @Override
    public Point inViewPort() {
        return onScreen();
    }

    @Override
    public Point onPage() {
        return onScreen();
    }

    @Override
    public Object getAuxiliary() {
        // Gives JSON text rather than the Point object; a point at (3, 4) gives {"x":3,"y":4}.
        return toJson();
    }

    /**
     * Converts the point to json
     *
     * @return the string
     */
    public String toJson() {
        return GsonUtils.GSON.toJson(point, Point.class);
    }

    @Override
    public String toString() {
        return "PointedCoordinates{" +
                "point=" + point +
                '}';
    }
}
