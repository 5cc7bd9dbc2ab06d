/*
 * Drives the RPA facade against the fixture pages in one shared headless session, with a fresh
 * DriverContext for each test. The tests cover finding elements and collections, element
 * conditions, keyboard input, dialogs, screenshots, browser logs, navigation and switching
 * windows. Because the session is shared, windowsAndTabs closes every window but the root before
 * it ends.
 */
package com.dorsadex.rpa.helpers;

import static com.dorsadex.rpa.helpers.RPA.$;
import static com.dorsadex.rpa.helpers.RPA.$$;
import static com.dorsadex.rpa.helpers.UiConditions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorsadex.rpa.ChromeFixture;
import com.dorsadex.rpa.helpers.utils.ApiUtils;
import com.dorsadex.rpa.helpers.utils.DriverContext;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.RemoteDriverWrapper;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchWindowException;

/**
 * Web pages, elements, conditions, dialogs, keys, windows, through the RPA facade on chromium.
 */
class WebPageJobTest {

    private static RemoteDriverWrapper driver;
    private static String base;

    @BeforeAll
    static void startBrowser() throws Exception {
        base = ChromeFixture.baseUrl();
        driver = ChromeFixture.newSession();
    }

    @AfterAll
    static void quit() {
        // Clears the static context first so that no later test sees a driver that is about to
        // quit.
        ApiUtils.setDriverContext(null);
        driver.quit();
    }

    @BeforeEach
    void context() {
        // The second argument is left null. A 2 s wait polled every 100 ms bounds how long failing
        // conditions wait.
        DriverContext context = new DriverContext(driver, null);
        context.setFluentWaitTimeout(2000);
        context.setFluentWaitPollingInterval(100);
        ApiUtils.setDriverContext(context);
    }

    @Test
    void pagesElementsAndConditions() {
        assertNull(RPA.open(base));
        RPA.timeouts(2000);
        // An implicit wait of 0 makes lookups of absent elements, such as #missing, return at once
        // instead of waiting.
        RPA.implicitlyWaitTimeout(0);
        assertEquals(2000, RPA.getFluentWaitTimeout());
        assertEquals("Index", RPA.title());
        assertTrue(RPA.exists("#p"));
        assertFalse(RPA.exists("#missing"));
        assertEquals("Hello 42", $("#p").getText());

        UiElementCollection items = $$("li.item");
        items.shouldHaveSize(3).shouldHave(UiCollectionConditions.sizeGreaterThan(2), UiCollectionConditions.sizeLessThanOrEqual(3));
        items.waitUntil(UiCollectionConditions.sizeNotEqual(0));
        // exclude drops the item with class odd, leaving one and three. Text matching is exact and
        // case-sensitive unless textCaseInSensitive is used.
        assertArrayEquals(new String[]{"one", "three"}, items.exclude(cssClass("odd")).getTexts());
        assertEquals("two", items.find(text("two")).getText());
        assertNull(items.find(text("TWO")));
        assertEquals("two", items.find(textCaseInSensitive("TWO")).getText());
        // The regexp t.o matches only two among one, two and three.
        assertEquals(1, items.filter(matchRegexp("t.o")).size());
        // The failure message names the actual size, 3.
        IllegalStateException sizeFailure = assertThrows(IllegalStateException.class, () -> items.shouldHaveSize(4));
        assertTrue(sizeFailure.getMessage().contains("3"), sizeFailure.getMessage());
        // size(3) stays true, so waiting 300 ms with 100 ms polls for it to end throws.
        assertThrows(IllegalStateException.class,
                () -> items.waitWhile(UiCollectionConditions.size(3), 300, 100));

        UiElement name = $("#name");
        assertTrue(value("Alice").apply(name));
        assertTrue(partialValue("lic").apply(name));
        // hasClass matches whole class names, so bi does not match big.
        assertTrue(hasClass("big").apply(name) && !hasClass("bi").apply(name));
        assertTrue(id("name").apply(name));
        assertTrue(READONLY.apply($("#ro")) && !READONLY.apply(name));
        assertTrue(attribute("readonly").apply($("#ro")));
        assertTrue(DISABLED.apply($("#off")) && ENABLED.apply(name));
        assertTrue(EMPTY_ELEMENT.apply($("#off")));
        assertFalse(EMPTY_ELEMENT.apply(name));
        assertTrue(SELECTED.apply($("#cb")));
        assertTrue(HIDDEN.apply($("#hidden")) && VISIBLE.apply(name) && EXIST.apply(name));
        assertTrue(or("any", text("nope"), matchRegexp("Hello \\d+")).apply($("#p")));
        // be and not wrap a condition; name is visible, so not visible is false.
        assertFalse(be(not(VISIBLE)).apply(name));

        name.click();
        assertTrue(FOCUSED.apply(name));
        assertEquals(name, RPA.getFocusedElement());
        // END moves the caret after Alice, so the text becomes Alice!; pressBackSpace then removes
        // the exclamation mark.
        RPA.sendKeys(Keys.END, "!");
        assertEquals("Alice!", name.getAttribute("value"));
        RPA.pressBackSpace();
        assertEquals("Alice", name.getAttribute("value"));
        RPA.actions().moveToElement($("#p")).perform();
        RPA.zoom(1.5);

        $("#al").click();
        // confirm with the expected text accepts the alert and returns its text.
        assertEquals("x", RPA.confirm("x"));
        $("#co").click();
        // Dismissing the confirm makes it return false, which the button writes into #p.
        assertEquals("y", RPA.dismiss());
        assertEquals("false", $("#p").getText());
        $("#co").click();
        // A text mismatch throws, yet the dialog is still answered with OK, so #p shows true.
        assertThrows(IllegalStateException.class, () -> RPA.confirm("other"));
        assertEquals("true", $("#p").getText());

        BufferedImage screenshot = RPA.screenshotAsImage();
        assertTrue(screenshot.getWidth() > 100);
        List<String> logs = RPA.getDriverLogs(LogType.BROWSER);
        // The page's console.error call is read back through the browser log.
        assertTrue(logs.stream().anyMatch(l -> l.contains("page-log-mark")), logs.toString());

        $("#link").click();
        assertEquals("Second", RPA.title());
        RPA.back();
        assertEquals("Index", RPA.title());
        RPA.refresh();
        assertEquals("Index", RPA.title());
    }

    @Test
    void unmetConditionFailsWithItsExpectation() {
        RPA.open(base);
        UiElement p = $("#p");
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> {
            // text is not a substring test, so Hello does not hold for Hello 42, and fail throws
            // with the condition's description.
            if (!have(text("Hello")).apply(p)) {
                have(text("Hello")).fail(p);
            }
        });
        assertTrue(e.getMessage().contains("have text 'Hello'"), e.getMessage());
        // Indexes are zero-based over the three li elements, so 3 is past the end and 2 is the
        // last.
        assertThrows(IndexOutOfBoundsException.class, () -> $("li", 3));
        assertEquals("three", $("li", 2).getText());
    }

    @Test
    void windowsAndTabs() {
        RPA.open(base);
        String root = driver.getWindowHandle();
        String opened = RPA.openNewWindow();
        assertNotEquals(root, opened);
        assertEquals(opened, driver.getWindowHandle());
        assertEquals(root, RPA.switchToRootWindow());
        String linked = RPA.openLinkInNewWindow(By.id("link"));
        assertEquals("Second", RPA.title());
        assertEquals(root, RPA.switchToRootWindow());
        assertEquals("Index", RPA.title());
        // Handles keep their opening order: root, opened, linked. From root, next is opened; last
        // is linked; previous from linked is opened.
        assertEquals(opened, RPA.switchToNextWindow());
        assertEquals(linked, RPA.switchToLastWindow());
        assertEquals(opened, RPA.switchToPrevWindow());
        RPA.window(root);
        assertEquals(root, driver.getWindowHandle());
        RPA.switchToExistingWindow(linked, 1000L);
        assertEquals("Second", RPA.title());
        long start = System.currentTimeMillis();
        // An unknown handle is retried until the 500 ms timeout runs out, and then
        // NoSuchWindowException is thrown.
        assertThrows(NoSuchWindowException.class, () -> RPA.switchToExistingWindow("no-such-window", 500L));
        assertTrue(System.currentTimeMillis() - start >= 500);
        String viaUrl = RPA.openLinkInNewWindow(base + "second");
        assertEquals(viaUrl, driver.getWindowHandle());
        // Closes every extra window and returns to the root, so the shared session is left with
        // one window.
        for (String handle : driver.getWindowHandles()) {
            if (!handle.equals(root)) {
                driver.switchTo().window(handle);
                driver.close();
            }
        }
        driver.switchTo().window(root);
    }
}
