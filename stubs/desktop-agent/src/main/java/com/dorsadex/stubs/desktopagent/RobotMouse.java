// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.stubs.desktopagent;

import com.dorsadex.rpa.driver.ExtendedMouse;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * Stand-in for the desktop agent's mouse: java.awt.Robot at the coordinates' screen point. Button 2 is the
 * wheel, button 3 the context button.
 */
public class RobotMouse implements ExtendedMouse {

    private final Robot robot;

    public RobotMouse() {
        try {
            robot = new Robot();
        } catch (AWTException e) {
            throw new WebDriverException("No desktop for the mouse", e);
        }
        robot.setAutoDelay(10);
    }

    @Override
    public void click(Coordinates where) {
        press(where, InputEvent.BUTTON1_DOWN_MASK);
    }

    /**
     * The presses of one multi-click follow each other at one position with no wait between them, so the
     * target counts them as one double (triple) click.
     */
    @Override
    public void click(Coordinates where, int clicks) {
        mouseMove(where);
        for (int i = 0; i < clicks; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        robot.waitForIdle();
    }

    @Override
    public void doubleClick(Coordinates where) {
        click(where, 2);
    }

    @Override
    public void mouseDown(Coordinates where) {
        mouseMove(where);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    @Override
    public void mouseUp(Coordinates where) {
        mouseMove(where);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    @Override
    public void mouseMove(Coordinates where) {
        mouseMove(where, 0, 0);
    }

    @Override
    public void mouseMove(Coordinates where, long xOffset, long yOffset) {
        Point point = where.onScreen();
        robot.mouseMove(point.getX() + (int) xOffset, point.getY() + (int) yOffset);
        robot.waitForIdle();
    }

    @Override
    public void contextClick(Coordinates where) {
        press(where, InputEvent.BUTTON3_DOWN_MASK);
    }

    @Override
    public void wheelClick(Coordinates where) {
        press(where, InputEvent.BUTTON2_DOWN_MASK);
    }

    @Override
    public void wheelUp(int times) {
        robot.mouseWheel(-times);
        robot.waitForIdle();
    }

    @Override
    public void wheelDown(int times) {
        robot.mouseWheel(times);
        robot.waitForIdle();
    }

    private void press(Coordinates where, int button) {
        mouseMove(where);
        robot.mousePress(button);
        robot.mouseRelease(button);
        robot.waitForIdle();
    }
}
