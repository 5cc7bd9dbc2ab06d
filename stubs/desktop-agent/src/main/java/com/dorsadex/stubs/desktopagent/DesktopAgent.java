// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.stubs.desktopagent;

import com.dorsadex.rpa.driver.DesktopDriver;
import com.dorsadex.rpa.helpers.RPA;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

/**
 * Stand-in for the maker's desktop agent (the desktop driver 003_com's scripts run on), in-process:
 * GROOVY scripts run with Groovy 4, their parameters bound as variables and a {@code driver} variable;
 * programs start with ProcessBuilder; settings live in a map; the clipboard actions work the AWT system
 * clipboard, typing Ctrl+A/Ctrl+C with java.awt.Robot. Needs an X display (Xvfb) and java.awt.headless=false.
 */
public class DesktopAgent implements DesktopDriver {

    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Ime ime = new Ime();
    private final Options options = new Options();
    private final List<Process> started = new ArrayList<>();

    @Override
    public Object executeScript(String script, Object... args) {
        String type = args.length > 0 ? String.valueOf(args[0]) : null;
        if (!"GROOVY".equals(type)) {
            throw new UnsupportedOperationException("Script type not supported: " + type);
        }
        Map<String, Object> variables = new HashMap<>();
        if (args.length > 1 && args[1] instanceof Map) {
            ((Map<?, ?>) args[1]).forEach((k, v) -> variables.put(String.valueOf(k), v));
        }
        variables.put("driver", new ScriptDriver());
        return new GroovyShell(getClass().getClassLoader(), new Binding(variables)).evaluate(script);
    }

    @Override
    public Integer get(String path) {
        try {
            Process process = new ProcessBuilder(path).start();
            synchronized (started) {
                started.add(process);
            }
            return (int) process.pid();
        } catch (IOException e) {
            throw new WebDriverException("Can't start " + path, e);
        }
    }

    /**
     * Ends the programs this agent started.
     */
    public void destroyStarted() {
        synchronized (started) {
            started.forEach(Process::destroy);
            started.clear();
        }
    }

    @Override
    public WebElement findElement(By by) {
        return new ClipboardElement();
    }

    @Override
    public DesktopDriver.Options manage() {
        return options;
    }

    static String clipboardText() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            throw new WebDriverException("Can't read the clipboard", e);
        }
    }

    static void typeWithControl(Robot robot, int keyCode) {
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        robot.waitForIdle();
    }

    private class Options implements DesktopDriver.Options {
        @Override
        public void set(String name, String value) {
            if (value == null) {
                settings.remove(name);
            } else {
                settings.put(name, value);
            }
        }

        @Override
        public String get(String name) {
            return settings.get(name);
        }

        @Override
        public WebDriver.ImeHandler ime() {
            return ime;
        }
    }

    private static class Ime implements WebDriver.ImeHandler {
        private volatile String activeEngine;

        @Override
        public List<String> getAvailableEngines() {
            return Arrays.asList("SEND_RAW_KEYS", "SEND_SPECIAL_KEYS");
        }

        @Override
        public String getActiveEngine() {
            return activeEngine;
        }

        @Override
        public boolean isActivated() {
            return activeEngine != null;
        }

        @Override
        public void deactivate() {
            activeEngine = null;
        }

        @Override
        public void activateEngine(String engine) {
            activeEngine = engine;
        }
    }

    /**
     * The {@code driver} variable of the scripts: {@code driver.switchTo().currentWindow().minimize()}.
     */
    public static class ScriptDriver {
        public ScriptDriver switchTo() {
            return this;
        }

        public ScriptDriver currentWindow() {
            return this;
        }

        /**
         * Asks the window manager to minimize the active window. Without one (Xvfb), the focused window's
         * top-level window is unmapped, which takes it off the screen.
         */
        public boolean minimize() {
            if (XWindows.run("xdotool", "getactivewindow", "windowminimize") != null) {
                return true;
            }
            String window = XWindows.topLevel(XWindows.run("xdotool", "getwindowfocus", "-f"));
            return window != null && XWindows.run("xdotool", "windowunmap", window) != null;
        }
    }

    /**
     * The desktop "element": its attributes are the clipboard actions.
     */
    private static class ClipboardElement implements WebElement {
        @Override
        public String getAttribute(String action) {
            try {
                switch (action) {
                    case RPA.ACTION_GET_CLIPBOARD_TEXT:
                        return clipboardText();
                    case RPA.ACTION_SELECT_ALL_TEXT_AND_COPY:
                        typeWithControl(new Robot(), KeyEvent.VK_A);
                        typeWithControl(new Robot(), KeyEvent.VK_C);
                        return clipboardText();
                    case RPA.ACTION_COPY_SELECTED_TEXT:
                        typeWithControl(new Robot(), KeyEvent.VK_C);
                        return clipboardText();
                    default:
                        throw new UnsupportedOperationException("Desktop action not supported here: " + action);
                }
            } catch (java.awt.AWTException e) {
                throw new WebDriverException(e);
            }
        }

        @Override
        public void click() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void submit() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendKeys(CharSequence... keysToSend) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getTagName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isSelected() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isEnabled() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getText() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<WebElement> findElements(By by) {
            throw new UnsupportedOperationException();
        }

        @Override
        public WebElement findElement(By by) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isDisplayed() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Point getLocation() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Dimension getSize() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Rectangle getRect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getCssValue(String propertyName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <X> X getScreenshotAs(OutputType<X> target) {
            throw new UnsupportedOperationException();
        }
    }
}
