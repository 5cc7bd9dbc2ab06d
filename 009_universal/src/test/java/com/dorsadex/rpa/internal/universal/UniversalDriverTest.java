/*
 * Tests a driver that wraps a Chrome driver and a desktop driver and sends each call to one of
 * them, chosen by the input: selector shape, web URL or program text, script type, window handle
 * or bracketed descriptor. One driver is built in start() against a LocalWeb page and is shared by
 * most tests, so whichever driver is current carries over from one test to the next. That is why
 * most tests begin with get(...), which makes Chrome current again. getOriginalDriverName reports
 * which driver took the last routed call. A few tests build their own drivers from a
 * CapabilityContext and quit them themselves.
 */
package com.dorsadex.rpa.internal.universal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.desktop.driver.DesktopDriver;
import com.dorsadex.rpa.internal.api.element.WebElement;
import com.dorsadex.rpa.internal.browser.Browser;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.dorsadex.rpa.internal.browser.context.ProxyContext;
import com.dorsadex.rpa.internal.browser.factory.BrowserFactory;
import com.dorsadex.rpa.internal.chrome.driver.ChromeWebDriver;
import com.dorsadex.rpa.internal.universal.driver.UniversalDriver;
import com.dorsadex.rpa.internal.util.GsonUtils;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WindowType;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class UniversalDriverTest {

    /**
     * The finder assertions depend on this markup: two inputs carry class field, only the first
     * has id q, one link contains "page" and there is a single paragraph.
     */
    private static final String PAGE = "<html><head><title>Universal page</title></head><body>"
            + "<input id='q' name='q' class='field'><input name='r' class='field'>"
            + "<a href='#next'>Next page link</a><p>text</p></body></html>";

    private static AnnotationConfigApplicationContext spring;
    private static LocalWeb web;
    private static UniversalDriver driver;

    @BeforeAll
    static void start() throws Exception {
        // The Spring context is opened before any driver is built and is closed last, in stop().
        spring = new AnnotationConfigApplicationContext("com.dorsadex.rpa.internal");
        web = new LocalWeb(Map.of("/page", PAGE));
        driver = createDriver(LocalWeb.universalContext());
        // Loads the page once so the shared driver starts with Chrome as its current driver.
        driver.get(web.url("/page"));
    }

    @AfterAll
    static void stop() {
        // Quits the shared driver only if start() got far enough to create it.
        if (driver != null) {
            driver.quit();
        }
        web.close();
        spring.close();
    }

    /**
     * Looks up the "universal" browser, turns the context into Capabilities, and hands them to
     * UniversalDriverBuilder. start() and the tests that need a driver of their own all build it
     * this way.
     */
    private static UniversalDriver createDriver(CapabilityContext context) {
        Capabilities capabilities = BrowserFactory.getBrowser("universal").getBrowserCapabilities(context);
        return new UniversalDriverBuilder().createDriver(capabilities);
    }

    @Test
    void universalCapabilitiesCarryTheWholeContext() {
        CapabilityContext context = LocalWeb.universalContext();
        // Mixes an arbitrary key with a standard WebDriver key, to show that both are copied
        // through unchanged.
        context.setCustomCapabilities(Map.of("any.custom.key", "kept", "pageLoadStrategy", "eager"));
        context.setProxyContext(new ProxyContext("127.0.0.1", 3128, null, null));
        Browser universal = BrowserFactory.getBrowser("universal");

        Capabilities capabilities = universal.getBrowserCapabilities(context);

        assertEquals("universal", capabilities.getBrowserName());
        assertEquals("kept", capabilities.getCapability("any.custom.key"));
        assertEquals("eager", capabilities.getCapability("pageLoadStrategy"));
        // The whole context also travels as JSON under "extra.capabilities.context". Parsing it
        // back with GsonUtils must return port 3128 and the custom key.
        CapabilityContext carried = GsonUtils.GSON.fromJson(
                (String) capabilities.getCapability("extra.capabilities.context"), CapabilityContext.class);
        assertEquals(3128, carried.getProxyContext().getPort());
        assertEquals("kept", carried.getCustomCapabilities().get("any.custom.key"));
        // The universal browser offers no Selenide configuration.
        assertThrows(UnsupportedOperationException.class, () -> universal.getSelenideConfig(context));
    }

    @Test
    void getOpensChromeAndFindersRouteBySelector() {
        // A web URL goes to Chrome and makes it current.
        driver.get(web.url("/page"));
        assertEquals("chrome", driver.getOriginalDriverName());
        assertEquals("Universal page", driver.getTitle());

        assertInstanceOf(WebElement.class, driver.findElement(By.id("q")));
        assertEquals("q", driver.findElementById("q").getAttribute("name"));
        assertEquals(2, driver.findElementsByClassName("field").size());
        assertEquals(2, driver.findElementsByCssSelector("input.field").size());
        assertEquals("q", driver.findElementByName("q").getAttribute("id"));
        assertEquals("p", driver.findElementByTagName("p").getTagName());
        assertEquals("Next page link", driver.findElementByLinkText("Next page link").getText());
        assertEquals(1, driver.findElementsByPartialLinkText("page").size());
        assertEquals("text", driver.findElementByXPath("//p").getText());

        // A wholly bracketed selector belongs to the desktop, which finds nothing.
        assertEquals(List.of(), driver.findElements(By.cssSelector("[name=q]")));
        assertEquals("desktop", driver.getOriginalDriverName());
        // This selector has a tag before the bracket, so it is not wholly bracketed and goes back
        // to Chrome, where it matches exactly one input.
        assertEquals(1, driver.findElements(By.cssSelector("input[name=q]")).size());
        assertEquals("chrome", driver.getOriginalDriverName());

        // Any text that is not a web URL is a program for the desktop.
        assertTrue(driver.load("/bin/true") > 0);
        assertEquals("desktop", driver.getOriginalDriverName());
    }

    @Test
    void scriptsRouteByScriptType() {
        driver.get(web.url("/page"));

        // With type JAVA_SCRIPT the script runs in Chrome. In the next call, the values after the
        // type become script arguments, so one extra value gives arguments.length 1.
        assertEquals("Universal page", driver.executeScript("return document.title", "JAVA_SCRIPT"));
        assertEquals(1L, driver.executeScript("return arguments.length", "JAVA_SCRIPT", 5));
        // For the async form the callback is the last argument, and calling it with 7 returns 7 as
        // a Long.
        assertEquals(7L, driver.executeAsyncScript("arguments[arguments.length - 1](7)", "JAVA_SCRIPT"));

        // Groovy goes to the desktop with the map as bindings. "1" + "2" are strings, so the
        // result is the concatenation "12".
        assertEquals("12", driver.executeScript("a + b", "GROOVY", Map.of("a", "1", "b", "2")));
        assertEquals("desktop", driver.getOriginalDriverName());
        // The type is also accepted in lower case. With x = 3, x * 2 gives 6, and the same result
        // can be fetched again with getAsyncScriptExecutionResult within 1000.
        assertEquals(6, driver.executeAsyncScript("x * 2", "groovy", Map.of("x", 3)));
        assertEquals(6, driver.getAsyncScriptExecutionResult(1000));
        // No script type means AutoIt, which goes to the desktop as well.
        assertThrows(UnsupportedOperationException.class, () -> driver.executeScript("Send('x')"));
    }

    @Test
    void switchDriverHoldsUntilSwitchToPreviousDriver() {
        driver.get(web.url("/page"));
        // Switching explicitly pins a driver. After desktop and then chrome, Chrome holds even for
        // a wholly bracketed selector, which finds the one input.
        driver.switchDriver("desktop");
        driver.switchDriver("chrome");

        assertEquals(2L, driver.executeScript("return 1 + 1"));
        assertEquals(1, driver.findElements(By.cssSelector("[name=q]")).size());

        // Releasing the pin returns to the driver switched to before, the desktop, where the
        // bracketed selector again finds nothing.
        driver.switchToPreviousDriver();
        assertEquals("desktop", driver.getOriginalDriverName());
        assertEquals(List.of(), driver.findElements(By.cssSelector("[name=q]")));
    }

    @Test
    void windowsAreSwitchedByHandleOrDesktopDescriptor() {
        driver.get(web.url("/page"));
        // Handles are Chrome tab handles. Opening a new tab makes it the current handle, so two
        // distinct handles are expected.
        String first = driver.getWindowHandle();
        driver.switchTo().newWindow(WindowType.TAB);
        String second = driver.getWindowHandle();
        assertEquals(Set.of(first, second), driver.getWindowHandles());

        // A bracketed name is a desktop window descriptor, so switchTo returns the DesktopDriver
        // and makes it current.
        assertInstanceOf(DesktopDriver.class, driver.switchTo().window("[CLASS:Notepad]"));
        assertEquals("desktop", driver.getOriginalDriverName());

        // A Chrome handle switches back and returns the Chrome driver.
        assertInstanceOf(ChromeWebDriver.class, driver.switchTo().window(second));
        // close() closes only the current tab, the second one. After switching to the first tab,
        // it is the only handle left.
        driver.close();
        driver.switchTo().window(first);
        assertEquals(Set.of(first), driver.getWindowHandles());
        assertEquals("body", driver.switchTo().activeElement().getTagName());
    }

    @Test
    void manageSetsTimeoutsOnEveryDriverAndCustomOptionsOnTheDesktop() {
        driver.get(web.url("/page"));
        // getCurrentDriver exposes the wrapped driver. The test expects it to start with a
        // 30-second script timeout.
        ChromeWebDriver chrome = (ChromeWebDriver) driver.getCurrentDriver();
        assertEquals(Duration.ofSeconds(30), chrome.manage().timeouts().getScriptTimeout());

        // A timeout set through the wrapper must reach the Chrome driver.
        driver.manage().timeouts().implicitlyWait(Duration.ofMillis(300));
        assertEquals(Duration.ofMillis(300), chrome.manage().timeouts().getImplicitWaitTimeout());

        driver.manage().addCookie(new Cookie("session", "abc"));
        assertEquals("abc", driver.manage().getCookieNamed("session").getValue());

        // Custom options set and get by name. They end up on the desktop driver only, as the null
        // read from Chrome below shows.
        driver.manage().set("speed", "fast");
        assertEquals("fast", driver.manage().get("speed"));
        driver.switchToPreviousDriver();
        // A bracketed descriptor returns the desktop driver, which must see the option set
        // earlier.
        DesktopDriver desktop = (DesktopDriver) driver.switchTo().window("[desktop]");
        assertEquals("fast", desktop.manage().get("speed"));
        assertNull(chrome.manage().get("speed"));
    }

    @Test
    void screenshotComesFromTheCurrentDriver() throws Exception {
        driver.get(web.url("/page"));
        int chromeWidth = ImageIO.read(new ByteArrayInputStream(driver.getScreenshotAs(OutputType.BYTES))).getWidth();
        // A wholly bracketed selector is used here only to make the desktop current before the
        // second screenshot.
        driver.findElements(By.cssSelector("[desktop]"));
        int desktopWidth = ImageIO.read(new ByteArrayInputStream(driver.getScreenshotAs(OutputType.BYTES))).getWidth();

        assertTrue(chromeWidth > 500, "chrome screenshot width " + chromeWidth);
        // Chrome's screenshot must be wider than 500 pixels, while the desktop's is expected to be
        // exactly 320 wide.
        assertEquals(320, desktopWidth);
    }

    @Test
    void quitClosesEveryDriverAndArchivesTheDriverLog(@TempDir Path logs) throws Exception {
        Path log = logs.resolve("chromedriver.log");
        // Both properties are set before the driver is created so that chromedriver writes its log
        // to the temp folder and archiving is on. The finally block clears them so they do not
        // affect other tests.
        System.setProperty("webdriver.chrome.logfile", log.toString());
        System.setProperty("rpa.archive.log.webdriver", "true");
        try {
            UniversalDriver own = createDriver(LocalWeb.universalContext());
            own.get(web.url("/page"));
            ChromeWebDriver chrome = (ChromeWebDriver) own.getCurrentDriver();

            own.quit();

            // quit() must end the Chrome session and leave the wrapper with no current driver.
            assertNull(chrome.getSessionId());
            assertNull(own.getCurrentDriver());
            // The archived copy lies in a "backup" folder beside the log and must be the same size
            // as the log.
            try (Stream<Path> archived = Files.list(logs.resolve("backup"))) {
                assertEquals(Files.size(log), Files.size(archived.findFirst().orElseThrow()));
            }
        } finally {
            System.clearProperty("webdriver.chrome.logfile");
            System.clearProperty("rpa.archive.log.webdriver");
        }
    }

    @Test
    void proxyOfTheContextReachesEveryNewDriver() throws Exception {
        // The proxy answers absolute requests for any host, here one that only it knows.
        try (LocalWeb proxyServer = new LocalWeb(Map.of("/page", "<html><head><title>Through the proxy</title></head></html>"))) {
            CapabilityContext context = LocalWeb.universalContext();
            // The proxy port is taken from the second LocalWeb's URL, and the proxy has a user and
            // password.
            context.setProxyContext(new ProxyContext("127.0.0.1", URI.create(proxyServer.url("/")).getPort(), "user", "secret"));
            UniversalDriver withProxy = createDriver(context);
            // The same context is reused with an empty host and port 0. The first driver was built
            // earlier, so it keeps its proxy while the second gets none.
            context.setProxyContext(new ProxyContext("", 0, null, null));
            UniversalDriver withoutProxy = createDriver(context);
            try {
                // Only the proxy server can answer this host, so the expected title proves the
                // request went through it.
                withProxy.get("http://proxied.example.com/page");
                assertEquals("Through the proxy", withProxy.getTitle());
                // The driver built without a proxy must have no "proxy" capability.
                assertNull(((HasCapabilities) withoutProxy.getCurrentDriver()).getCapabilities().getCapability("proxy"));
            } finally {
                withProxy.quit();
                withoutProxy.quit();
            }
        }
    }

    @Test
    void unknownDriverNameFailsClearly() {
        // An unknown driver name fails with IllegalArgumentException, and the message must name
        // the requested type.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> driver.switchDriver("netscape"));
        // The previous driver is restored on the shared instance before the message is checked.
        driver.switchToPreviousDriver();
        assertTrue(e.getMessage().contains("Browser type: netscape"), e.getMessage());
    }
}
