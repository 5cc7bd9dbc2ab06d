// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.stubs.desktopagent;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.interactions.Keyboard;

/**
 * Stand-in for the desktop agent's keyboard: types characters and Selenium {@link Keys} with java.awt.Robot
 * (US layout, as Xvfb has). Modifier keys in a sequence stay down until {@link Keys#NULL} or its end.
 */
public class RobotKeyboard implements Keyboard {

    private static final String SHIFTED = "~!@#$%^&*()_+{}|:\"<>?";
    private static final String UNSHIFTED = "`1234567890-=[]\\;',./";
    private static final Map<Character, Integer> SPECIAL = new HashMap<>();

    static {
        SPECIAL.put(Keys.ENTER.charAt(0), KeyEvent.VK_ENTER);
        SPECIAL.put(Keys.RETURN.charAt(0), KeyEvent.VK_ENTER);
        SPECIAL.put(Keys.TAB.charAt(0), KeyEvent.VK_TAB);
        SPECIAL.put(Keys.ESCAPE.charAt(0), KeyEvent.VK_ESCAPE);
        SPECIAL.put(Keys.SPACE.charAt(0), KeyEvent.VK_SPACE);
        SPECIAL.put(Keys.BACK_SPACE.charAt(0), KeyEvent.VK_BACK_SPACE);
        SPECIAL.put(Keys.DELETE.charAt(0), KeyEvent.VK_DELETE);
        SPECIAL.put(Keys.SHIFT.charAt(0), KeyEvent.VK_SHIFT);
        SPECIAL.put(Keys.CONTROL.charAt(0), KeyEvent.VK_CONTROL);
        SPECIAL.put(Keys.ALT.charAt(0), KeyEvent.VK_ALT);
        SPECIAL.put(Keys.META.charAt(0), KeyEvent.VK_META);
        SPECIAL.put(Keys.HOME.charAt(0), KeyEvent.VK_HOME);
        SPECIAL.put(Keys.END.charAt(0), KeyEvent.VK_END);
        SPECIAL.put(Keys.LEFT.charAt(0), KeyEvent.VK_LEFT);
        SPECIAL.put(Keys.RIGHT.charAt(0), KeyEvent.VK_RIGHT);
        SPECIAL.put(Keys.UP.charAt(0), KeyEvent.VK_UP);
        SPECIAL.put(Keys.DOWN.charAt(0), KeyEvent.VK_DOWN);
        SPECIAL.put(Keys.F4.charAt(0), KeyEvent.VK_F4);
        SPECIAL.put('\n', KeyEvent.VK_ENTER);
        SPECIAL.put('\t', KeyEvent.VK_TAB);
        SPECIAL.put(' ', KeyEvent.VK_SPACE);
    }

    private final Robot robot;

    public RobotKeyboard() {
        try {
            robot = new Robot();
        } catch (AWTException e) {
            throw new WebDriverException("No desktop for the keyboard", e);
        }
        robot.setAutoDelay(10);
    }

    @Override
    public void sendKeys(CharSequence... keysToSend) {
        Set<Integer> held = new LinkedHashSet<>();
        for (CharSequence sequence : keysToSend) {
            for (int i = 0; i < sequence.length(); i++) {
                char c = sequence.charAt(i);
                if (c == Keys.NULL.charAt(0)) {
                    releaseAll(held);
                    continue;
                }
                int code = keyCode(c);
                if (isModifier(code)) {
                    robot.keyPress(code);
                    held.add(code);
                } else {
                    type(c, code);
                }
            }
        }
        releaseAll(held);
        robot.waitForIdle();
    }

    @Override
    public void pressKey(CharSequence keyToPress) {
        robot.keyPress(keyCode(keyToPress.charAt(0)));
        robot.waitForIdle();
    }

    @Override
    public void releaseKey(CharSequence keyToRelease) {
        robot.keyRelease(keyCode(keyToRelease.charAt(0)));
        robot.waitForIdle();
    }

    private void type(char c, int code) {
        boolean shift = Character.isUpperCase(c) || SHIFTED.indexOf(c) >= 0;
        if (shift) {
            robot.keyPress(KeyEvent.VK_SHIFT);
        }
        robot.keyPress(code);
        robot.keyRelease(code);
        if (shift) {
            robot.keyRelease(KeyEvent.VK_SHIFT);
        }
    }

    private void releaseAll(Set<Integer> held) {
        held.forEach(robot::keyRelease);
        held.clear();
    }

    private static boolean isModifier(int code) {
        return code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT || code == KeyEvent.VK_META;
    }

    static int keyCode(char c) {
        Integer special = SPECIAL.get(c);
        if (special != null) {
            return special;
        }
        int shifted = SHIFTED.indexOf(c);
        char plain = shifted >= 0 ? UNSHIFTED.charAt(shifted) : Character.toLowerCase(c);
        int code = KeyEvent.getExtendedKeyCodeForChar(plain);
        if (code == KeyEvent.VK_UNDEFINED) {
            throw new IllegalArgumentException("No key for character '" + c + "'");
        }
        return code;
    }
}
