/*
 * Stand-in for the maker's Windows desktop driver (which cannot be had), for Selenium 4. It offers what
 * the universal driver uses: GROOVY scripts run in this JVM (AutoIt is refused), load(path) starts a
 * program and returns its process id, named options, a screenshot of a blank desktop, and no-op
 * timeouts, window and input devices. It finds no elements. W3C action sequences are accepted and kept.
 */
package com.dorsadex.desktop.driver;

import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.api.element.WebElement;
import com.dorsadex.rpa.internal.script.ArgumentProcessor;
import com.dorsadex.rpa.internal.script.ScriptType;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.interactions.Coordinates;
import org.openqa.selenium.interactions.HasInputDevices;
import org.openqa.selenium.interactions.Interactive;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.logging.Logs;
import org.openqa.selenium.remote.Browser;

public class DesktopDriver implements WebDriver, HasCapabilities, TakesScreenshot, Interactive, HasInputDevices {

    private static final int SCREEN_WIDTH = 320;
    private static final int SCREEN_HEIGHT = 200;

    private final MutableCapabilities capabilities;
    private final Map<String, String> options = new HashMap<>();
    private final List<Map<String, Object>> performedSequences = new ArrayList<>();
    private Object lastScriptResult;

    public DesktopDriver(Capabilities capabilities) {
        this.capabilities = new MutableCapabilities(capabilities);
        this.capabilities.setCapability("browserName", WFBrowser.DESKTOP.browserName());
    }

    /**
     * Starts the program at the path and returns its process id.
     */
    @Override
    public Integer load(String path) {
        try {
            return (int) new ProcessBuilder(path).start().pid();
        } catch (IOException e) {
            throw new WebDriverException("Can't start " + path, e);
        }
    }

    @Override
    public void get(String path) {
        // Unlike Selenium's get, which navigates to a URL, this starts the path as a program and
        // drops its process id.
        load(path);
    }

    /**
     * GROOVY runs in this JVM with the argument map bound as variables; AutoIt (the default type)
     * cannot run here.
     */
    @Override
    public Object executeScript(String script, Object... args) {
        ArgumentProcessor argumentProcessor = new ArgumentProcessor();
        ScriptType scriptType = argumentProcessor.getScriptType(args);
        if (scriptType != ScriptType.GROOVY) {
            throw new UnsupportedOperationException(scriptType + " scripts are not supported by the desktop driver");
        }
        Binding binding = new Binding(new HashMap<>(argumentProcessor.getMapParams(args)));
        lastScriptResult = new GroovyShell(binding).evaluate(script);
        return lastScriptResult;
    }

    @Override
    public Object executeAsyncScript(String script, Object... args) {
        // Runs synchronously like executeScript; unlike Selenium, no callback is waited for.
        return executeScript(script, args);
    }

    /**
     * Scripts finish before they return here, so the last result is ready at once.
     */
    @Override
    public Object getAsyncScriptExecutionResult(long timeoutMs) {
        return lastScriptResult;
    }

    @Override
    public Capabilities getCapabilities() {
        return capabilities;
    }

    @Override
    public Browser getBrowser() {
        return WFBrowser.DESKTOP;
    }

    @Override
    public String getOriginalDriverName() {
        return WFBrowser.DESKTOP.browserName();
    }

    @Override
    public WebElement findElement(By by) {
        throw new NoSuchElementException("The desktop driver finds no elements: " + by);
    }

    @Override
    public List<org.openqa.selenium.WebElement> findElements(By by) {
        return Collections.emptyList();
    }

    @Override
    public Set<String> getWindowHandles() {
        // Selenium returns at least the current window's handle; here the set is always empty.
        return Collections.emptySet();
    }

    @Override
    public Set<String> getWindowHandles(String workspaceId) {
        return Collections.emptySet();
    }

    @Override
    public String getWindowHandle() {
        // Title, URL, page source and navigation throw here, where Selenium would answer for the
        // current page.
        throw new UnsupportedOperationException("The desktop driver has no window handles");
    }

    @Override
    public String getCurrentUrl() {
        throw new UnsupportedOperationException("The desktop has no URL");
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException("The desktop has no title");
    }

    @Override
    public String getPageSource() {
        throw new UnsupportedOperationException("The desktop has no page source");
    }

    @Override
    public Navigation navigate() {
        throw new UnsupportedOperationException("The desktop cannot be navigated");
    }

    /**
     * A PNG of a blank desktop.
     */
    @Override
    public <X> X getScreenshotAs(OutputType<X> outputType) {
        // Unlike Selenium, which captures the screen, this always returns the same 320x200 solid
        // blue PNG.
        BufferedImage image = new BufferedImage(SCREEN_WIDTH, SCREEN_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.BLUE);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return outputType.convertFromPngBytes(png.toByteArray());
    }

    @Override
    public void perform(Collection<Sequence> actions) {
        // Only records each encoded sequence; nothing reaches the screen, unlike Selenium, which
        // performs the actions.
        actions.forEach(sequence -> performedSequences.add(sequence.encode()));
    }

    @Override
    public void resetInputState() {
        performedSequences.clear();
    }

    /**
     * The encoded W3C sequences performed since the input state was last reset.
     */
    public List<Map<String, Object>> getPerformedSequences() {
        return performedSequences;
    }

    @Override
    public Keyboard getKeyboard() {
        // Every key call is ignored, where Selenium's Keyboard would type.
        return new Keyboard() {
            @Override
            public void sendKeys(CharSequence... keysToSend) {
            }

            @Override
            public void pressKey(CharSequence keyToPress) {
            }

            @Override
            public void releaseKey(CharSequence keyToRelease) {
            }
        };
    }

    @Override
    public Mouse getMouse() {
        // Every mouse call is ignored, where Selenium's Mouse would move and click.
        return new Mouse() {
            @Override
            public void click(Coordinates where) {
            }

            @Override
            public void doubleClick(Coordinates where) {
            }

            @Override
            public void mouseDown(Coordinates where) {
            }

            @Override
            public void mouseUp(Coordinates where) {
            }

            @Override
            public void mouseMove(Coordinates where) {
            }

            @Override
            public void mouseMove(Coordinates where, long xOffset, long yOffset) {
            }

            @Override
            public void contextClick(Coordinates where) {
            }
        };
    }

    @Override
    public WebDriver.TargetLocator switchTo() {
        return new DesktopTargetLocator();
    }

    @Override
    public WebDriver.Options manage() {
        return new DesktopOptions();
    }

    @Override
    public void close() {
    }

    @Override
    public void quit() {
    }

    private class DesktopTargetLocator implements WebDriver.TargetLocator {

        @Override
        public org.openqa.selenium.WebDriver window(String nameOrHandle, Long timeout) {
            // Ignores the name and timeout and always returns this driver, so no
            // NoSuchWindowException is thrown as in Selenium.
            return DesktopDriver.this;
        }

        @Override
        public org.openqa.selenium.WebDriver window(String nameOrHandle) {
            return window(nameOrHandle, null);
        }

        @Override
        public org.openqa.selenium.WebDriver defaultContent() {
            return DesktopDriver.this;
        }

        @Override
        public org.openqa.selenium.WebDriver frame(int index) {
            throw new UnsupportedOperationException("The desktop has no frames");
        }

        @Override
        public org.openqa.selenium.WebDriver frame(String nameOrId) {
            throw new UnsupportedOperationException("The desktop has no frames");
        }

        @Override
        public org.openqa.selenium.WebDriver frame(org.openqa.selenium.WebElement frameElement) {
            throw new UnsupportedOperationException("The desktop has no frames");
        }

        @Override
        public org.openqa.selenium.WebDriver parentFrame() {
            throw new UnsupportedOperationException("The desktop has no frames");
        }

        @Override
        public org.openqa.selenium.WebDriver newWindow(WindowType typeHint) {
            throw new UnsupportedOperationException("The desktop driver opens no windows");
        }

        @Override
        public org.openqa.selenium.WebElement activeElement() {
            // Selenium returns the focused element or the body; here it always throws.
            throw new NoSuchElementException("The desktop driver finds no elements");
        }

        @Override
        public Alert alert() {
            throw new UnsupportedOperationException("The desktop has no alerts");
        }
    }

    private class DesktopOptions implements WebDriver.Options {

        @Override
        public void set(String name, String value) {
            options.put(name, value);
        }

        @Override
        public String get(String name) {
            return options.get(name);
        }

        @Override
        public void addCookie(Cookie cookie) {
        }

        @Override
        public void deleteCookieNamed(String name) {
        }

        @Override
        public void deleteCookie(Cookie cookie) {
        }

        @Override
        public void deleteAllCookies() {
        }

        @Override
        public Set<Cookie> getCookies() {
            return Collections.emptySet();
        }

        @Override
        public Cookie getCookieNamed(String name) {
            return null;
        }

        @Override
        public WebDriver.Timeouts timeouts() {
            // A new object on each call; every duration is ignored, where Selenium would apply it.
            return new DesktopTimeouts();
        }

        @Override
        public ImeHandler ime() {
            throw new UnsupportedOperationException("The desktop driver has no IME handler");
        }

        @Override
        public Window window() {
            return new DesktopWindow();
        }

        @Override
        public Logs logs() {
            throw new UnsupportedOperationException("The desktop driver keeps no logs");
        }
    }

    private static class DesktopTimeouts implements WebDriver.Timeouts {

        @Override
        public WebDriver.Timeouts implicitlyWait(Duration duration) {
            return this;
        }

        @Override
        public WebDriver.Timeouts scriptTimeout(Duration duration) {
            return this;
        }

        @Override
        public WebDriver.Timeouts pageLoadTimeout(Duration duration) {
            return this;
        }
    }

    private static class DesktopWindow implements Window {

        @Override
        public Dimension getSize() {
            // Always 320x200. Resizing, moving, maximizing and minimizing are ignored, unlike
            // Selenium.
            return new Dimension(SCREEN_WIDTH, SCREEN_HEIGHT);
        }

        @Override
        public void setSize(Dimension targetSize) {
        }

        @Override
        public Point getPosition() {
            return new Point(0, 0);
        }

        @Override
        public void setPosition(Point targetPosition) {
        }

        @Override
        public void maximize() {
        }

        @Override
        public void minimize() {
        }

        @Override
        public void fullscreen() {
        }
    }
}
