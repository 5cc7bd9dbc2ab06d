// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.stubs.desktopagent;

import com.dorsadex.rpa.driver.Driver;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.logging.Logs;

/**
 * Stand-in for the maker's desktop driver as a {@link Driver} (type "desktop"): Robot keyboard and mouse,
 * full-screen screenshots, {@code load(path)} starts a program through the {@link DesktopAgent} it shares
 * state with. The web-only members are not supported.
 */
public class DesktopDriverView implements Driver {

    private final DesktopAgent agent;
    private final DriverInfo driverInfo = new DriverInfo("desktop");
    private String innerHtml;

    public DesktopDriverView(DesktopAgent agent) {
        this.agent = agent;
    }

    public DesktopAgent getAgent() {
        return agent;
    }

    @Override
    public Integer load(String path) {
        return agent.get(path);
    }

    @Override
    public void get(String path) {
        load(path);
    }

    @Override
    public Keyboard getKeyboard() {
        return new RobotKeyboard();
    }

    @Override
    public Mouse getMouse() {
        return new RobotMouse();
    }

    @Override
    public <X> X getScreenshotAs(OutputType<X> target) {
        try {
            Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new Robot().createScreenCapture(screen), "png", out);
            return target.convertFromPngBytes(out.toByteArray());
        } catch (AWTException | IOException e) {
            throw new WebDriverException("Can't capture the screen", e);
        }
    }

    @Override
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    @Override
    public String getInnerHtml() {
        return innerHtml;
    }

    @Override
    public void setInnerHtml(String innerHtml) {
        this.innerHtml = innerHtml;
    }

    @Override
    public void close() {
    }

    @Override
    public void quit() {
        agent.destroyStarted();
    }

    @Override
    public String getSource() {
        throw webOnly();
    }

    @Override
    public String switchToRootWindow() {
        throw webOnly();
    }

    @Override
    public String switchToLastWindow() {
        throw webOnly();
    }

    @Override
    public String switchToPrevWindow() {
        throw webOnly();
    }

    @Override
    public String switchToNextWindow() {
        throw webOnly();
    }

    @Override
    public String openNewWindow() {
        throw webOnly();
    }

    @Override
    public String openLinkInNewWindow(By by) {
        throw webOnly();
    }

    /**
     * Switches to a desktop window by its title; the other targets are web-only.
     */
    @Override
    public Driver.TargetLocator switchTo() {
        return new Driver.TargetLocator() {
            @Override
            public WebDriver window(String title) {
                String window = XWindows.find(title);
                if (window == null) {
                    throw new NoSuchWindowException("No desktop window titled " + title);
                }
                XWindows.focus(window);
                return DesktopDriverView.this;
            }

            @Override
            public WebDriver frame(int index) {
                throw webOnly();
            }

            @Override
            public WebDriver frame(String nameOrId) {
                throw webOnly();
            }

            @Override
            public WebDriver frame(WebElement frameElement) {
                throw webOnly();
            }

            @Override
            public WebDriver parentFrame() {
                throw webOnly();
            }

            @Override
            public WebDriver defaultContent() {
                throw webOnly();
            }

            @Override
            public WebElement activeElement() {
                throw webOnly();
            }

            @Override
            public Alert alert() {
                throw webOnly();
            }
        };
    }

    @Override
    public String getCurrentUrl() {
        throw webOnly();
    }

    @Override
    public String getTitle() {
        throw webOnly();
    }

    @Override
    public List<WebElement> findElements(By by) {
        throw webOnly();
    }

    @Override
    public WebElement findElement(By by) {
        throw webOnly();
    }

    @Override
    public String getPageSource() {
        throw webOnly();
    }

    @Override
    public Set<String> getWindowHandles() {
        throw webOnly();
    }

    @Override
    public String getWindowHandle() {
        throw webOnly();
    }

    @Override
    public Navigation navigate() {
        throw webOnly();
    }

    /**
     * Only {@code window()}, the desktop window switched to, which RPA's window calls return; the rest is
     * web-only, and so are the window's members.
     */
    @Override
    public Options manage() {
        return new Options() {
            @Override
            public Window window() {
                return new Window() {
                    @Override
                    public void setSize(Dimension targetSize) {
                        throw webOnly();
                    }

                    @Override
                    public void setPosition(Point targetPosition) {
                        throw webOnly();
                    }

                    @Override
                    public Dimension getSize() {
                        throw webOnly();
                    }

                    @Override
                    public Point getPosition() {
                        throw webOnly();
                    }

                    @Override
                    public void maximize() {
                        throw webOnly();
                    }

                    @Override
                    public void fullscreen() {
                        throw webOnly();
                    }
                };
            }

            @Override
            public void addCookie(Cookie cookie) {
                throw webOnly();
            }

            @Override
            public void deleteCookieNamed(String name) {
                throw webOnly();
            }

            @Override
            public void deleteCookie(Cookie cookie) {
                throw webOnly();
            }

            @Override
            public void deleteAllCookies() {
                throw webOnly();
            }

            @Override
            public Set<Cookie> getCookies() {
                throw webOnly();
            }

            @Override
            public Cookie getCookieNamed(String name) {
                throw webOnly();
            }

            @Override
            public Timeouts timeouts() {
                throw webOnly();
            }

            @Override
            public ImeHandler ime() {
                throw webOnly();
            }

            @Override
            public Logs logs() {
                throw webOnly();
            }
        };
    }

    @Override
    public Object executeScript(String script, Object... args) {
        throw webOnly();
    }

    @Override
    public Object executeAsyncScript(String script, Object... args) {
        throw webOnly();
    }

    private static UnsupportedOperationException webOnly() {
        return new UnsupportedOperationException("Not supported by the desktop driver");
    }
}
