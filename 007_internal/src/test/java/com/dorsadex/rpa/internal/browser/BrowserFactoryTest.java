/*
 * Checks that BrowserFactory returns browsers whose capabilities and Selenide configs merge common
 * and custom settings as expected. A Spring context scanning com.dorsadex.rpa.internal is started
 * once before all tests and closed after them. Each test builds a CapabilityContext holding only
 * custom capabilities and asks BrowserFactory for a browser by type name.
 */
package com.dorsadex.rpa.internal.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.codeborne.selenide.Config;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.dorsadex.rpa.internal.browser.factory.BrowserFactory;
import com.dorsadex.rpa.internal.chrome.driver.ChromeWebDriverProvider;
import com.dorsadex.rpa.internal.desktop.browser.DesktopBrowser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.MutableCapabilities;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BrowserFactoryTest {

    private static AnnotationConfigApplicationContext spring;

    @BeforeAll
    static void startSpring() {
        spring = new AnnotationConfigApplicationContext("com.dorsadex.rpa.internal");
    }

    @AfterAll
    static void stopSpring() {
        spring.close();
    }

    /**
     * A null map is passed on as it is; the tests use it for a caller with no custom capabilities.
     */
    private static CapabilityContext context(Map<String, Object> customCapabilities) {
        CapabilityContext context = new CapabilityContext();
        context.setCustomCapabilities(customCapabilities);
        return context;
    }

    @Test
    void chromeCapabilitiesTakeTheCallersChromeOptions() {
        // Mixes Chrome options, a W3C capability and a key with no W3C name, to show which of them
        // reach the result.
        CapabilityContext context = context(Map.of(
                "goog:chromeOptions", Map.of("binary", "/usr/bin/chromium", "args", List.of("--headless=new", "--no-sandbox"),
                        "prefs", Map.of("intl.accept_languages", "de")),
                "pageLoadStrategy", "eager",
                "not a w3c key", "dropped"));

        MutableCapabilities capabilities = BrowserFactory.getBrowser("chrome").getBrowserCapabilities(context);

        assertEquals("chrome", capabilities.getBrowserName());
        // The options map is read back whole to show that the caller's binary, args and prefs all
        // survive.
        Map<?, ?> chromeOptions = (Map<?, ?>) capabilities.asMap().get("goog:chromeOptions");
        assertEquals(List.of("--headless=new", "--no-sandbox"), chromeOptions.get("args"));
        assertEquals("/usr/bin/chromium", chromeOptions.get("binary"));
        assertEquals(Map.of("intl.accept_languages", "de"), chromeOptions.get("prefs"));
        assertEquals("eager", capabilities.getCapability("pageLoadStrategy"));
        // This key is dropped, while pageLoadStrategy and the prefixed goog:chromeOptions are
        // kept.
        assertNull(capabilities.getCapability("not a w3c key"));
    }

    @Test
    void customCapabilitiesOverrideCommonOnes() {
        // context(null) yields only the common capabilities, so browserName stays desktop.
        MutableCapabilities plain = BrowserFactory.getBrowser("desktop").getBrowserCapabilities(context(null));
        MutableCapabilities custom = BrowserFactory.getBrowser("desktop")
                .getBrowserCapabilities(context(Map.of("browserName", "desktop-x", "se:screen", "2")));

        assertEquals("desktop", plain.getBrowserName());
        // The custom browserName replaces the one the desktop browser sets, and the extra
        // se:screen key is added.
        assertEquals("desktop-x", custom.getBrowserName());
        assertEquals("2", custom.getCapability("se:screen"));
    }

    @Test
    void selenideConfigStartsTheBrowsersOwnDriverWithoutDownloads() {
        CapabilityContext context = context(Map.of("goog:chromeOptions", Map.of("args", List.of("--headless=new"))));

        Config chrome = BrowserFactory.getBrowser("chrome").getSelenideConfig(context);
        // The chrome config was built before this change and must still report 1366x768 below;
        // maximized is built after it and has no size.
        context.setMaximizeOnStartup(true);
        Config maximized = BrowserFactory.getBrowser("chrome").getSelenideConfig(context);
        Config desktop = BrowserFactory.getBrowser("desktop").getSelenideConfig(context(null));

        // Chrome starts through the provider named by its full class name, with Selenide's driver
        // manager off.
        assertEquals(ChromeWebDriverProvider.class.getName(), chrome.browser());
        assertFalse(chrome.driverManagerEnabled());
        assertEquals("1366x768", chrome.browserSize());
        // The caller's Chrome args reach the capabilities that Selenide hands to the provider.
        assertEquals(List.of("--headless=new"),
                ((Map<?, ?>) chrome.browserCapabilities().asMap().get("goog:chromeOptions")).get("args"));
        assertNull(maximized.browserSize());
        assertEquals(DesktopBrowser.DESKTOP_DRIVER_PROVIDER, desktop.browser());
        assertFalse(desktop.driverManagerEnabled());
        assertNull(desktop.browserSize());
        assertEquals("desktop", desktop.browserCapabilities().getBrowserName());
    }

    @Test
    void unknownBrowserTypeFailsClearly() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> BrowserFactory.getBrowser("opera"));
        // The message ends with the requested type exactly as given.
        assertEquals("This type of browser is not supported. Browser type: opera", e.getMessage());
    }
}
