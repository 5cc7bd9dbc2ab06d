/*
 * Adds repeated clicks and wheel actions to Selenium's Mouse. Multi-clicks are built from single
 * click calls. The wheel methods throw unless an implementation overrides them. of wraps a plain
 * Mouse by forwarding every basic action, so the wrapped mouse gains multi-clicks but its wheel
 * calls still throw.
 */
package com.dorsadex.rpa.driver;

import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.internal.Coordinates;

/**
 * A mouse with multi-clicks and the wheel. A browser session has no wheel; the desktop driver's mouse has.
 */
public interface ExtendedMouse extends Mouse {

    /**
     * Sends separate single clicks, not a native double or triple click; a count of zero or less
     * sends nothing.
     */
    default void click(Coordinates where, int clicks) {
        for (int i = 0; i < clicks; i++) {
            click(where);
        }
    }

    default void tripleClick(Coordinates where) {
        // Three single clicks through click(where, 3), not doubleClick followed by a click.
        click(where, 3);
    }

    default void wheelClick(Coordinates where) {
        throw new UnsupportedOperationException("wheelClick");
    }

    default void wheelUp(int times) {
        throw new UnsupportedOperationException("wheelUp");
    }

    default void wheelDown(int times) {
        throw new UnsupportedOperationException("wheelDown");
    }

    static ExtendedMouse of(Mouse m) {
        // An ExtendedMouse is returned as is, keeping any wheel support it overrides.
        if (m instanceof ExtendedMouse) {
            return (ExtendedMouse) m;
        }
        return new ExtendedMouse() {
            @Override
            public void click(Coordinates where) {
                m.click(where);
            }

            @Override
            public void doubleClick(Coordinates where) {
                m.doubleClick(where);
            }

            @Override
            public void mouseDown(Coordinates where) {
                m.mouseDown(where);
            }

            @Override
            public void mouseUp(Coordinates where) {
                m.mouseUp(where);
            }

            @Override
            public void mouseMove(Coordinates where) {
                m.mouseMove(where);
            }

            @Override
            public void mouseMove(Coordinates where, long xOffset, long yOffset) {
                m.mouseMove(where, xOffset, yOffset);
            }

            @Override
            public void contextClick(Coordinates where) {
                m.contextClick(where);
            }
        };
    }
}
