/*
 * Wraps any Selenium Mouse as an ExtendedMouse and forwards every interface call to that delegate
 * unchanged. The int overloads build a PointedCoordinates from x and y, call the matching
 * Coordinates method and return this, so calls chain, e.g. mouse.mouseMove(10, 20).click(10, 20).
 * The delegate is the only state kept.
 */
package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.driver.ExtendedMouse;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.internal.Coordinates;

@SuppressWarnings("unused")
public class RobotsMouse implements ExtendedMouse {

    private final ExtendedMouse mouse;

    public RobotsMouse(Mouse mouse) {
        // ExtendedMouse.of runs once here, so all later calls reuse the same delegate.
        this.mouse = ExtendedMouse.of(mouse);
    }

    @Override
    public void click(Coordinates where) {
        mouse.click(where);
    }

    @Override
    public void click(Coordinates coordinates, int clicks) {
        mouse.click(coordinates, clicks);
    }

    @Override
    public void doubleClick(Coordinates where) {
        mouse.doubleClick(where);
    }

    @Override
    public void tripleClick(Coordinates where) {
        mouse.tripleClick(where);
    }

    @Override
    public void mouseDown(Coordinates where) {
        mouse.mouseDown(where);
    }

    @Override
    public void mouseUp(Coordinates where) {
        mouse.mouseUp(where);
    }

    @Override
    public void mouseMove(Coordinates where) {
        mouse.mouseMove(where);
    }

    @Override
    public void mouseMove(Coordinates where, long xOffset, long yOffset) {
        mouse.mouseMove(where, xOffset, yOffset);
    }

    @Override
    public void contextClick(Coordinates where) {
        mouse.contextClick(where);
    }

    @Override
    public void wheelClick(Coordinates where) {
        mouse.wheelClick(where);
    }

    /**
     * wheelUp and wheelDown take no coordinates, and times passes straight to the delegate.
     */
    @Override
    public void wheelUp(int times) {
        mouse.wheelUp(times);
    }

    @Override
    public void wheelDown(int times) {
        mouse.wheelDown(times);
    }

    public RobotsMouse click(int x, int y) {
        click(new PointedCoordinates(x, y));
        return this;
    }

    /**
     * Argument order is clicks, x, y, unlike the Coordinates overload where clicks comes last.
     * click(2, 100, 50) passes a click count of 2 at point (100, 50).
     */
    public RobotsMouse click(int clicks, int x, int y) {
        click(new PointedCoordinates(x, y), clicks);
        return this;
    }

    public RobotsMouse doubleClick(int x, int y) {
        doubleClick(new PointedCoordinates(x, y));
        return this;
    }

    public RobotsMouse tripleClick(int x, int y) {
        tripleClick(new PointedCoordinates(x, y));
        return this;
    }

    public RobotsMouse wheelClick(int x, int y) {
        wheelClick(new PointedCoordinates(x, y));
        return this;
    }

    public RobotsMouse mouseDown(int x, int y) {
        mouseDown(new PointedCoordinates(x, y));
        return this;
    }

    public RobotsMouse mouseUp(int x, int y) {
        mouseUp(new PointedCoordinates(x, y));
        return this;
    }

    public RobotsMouse mouseMove(int x, int y) {
        mouseMove(new PointedCoordinates(x, y));
        return this;
    }

    /**
     * The int offsets widen to long to call the interface's mouseMove(Coordinates, long, long).
     */
    public RobotsMouse mouseMove(int x, int y, int xOffset, int yOffset) {
        mouseMove(new PointedCoordinates(x, y), xOffset, yOffset);
        return this;
    }

    public RobotsMouse contextClick(int x, int y) {
        contextClick(new PointedCoordinates(x, y));
        return this;
    }
}
