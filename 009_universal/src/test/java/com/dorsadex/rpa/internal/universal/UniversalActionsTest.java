/*
 * Drives a headless chromium through UniversalDriver with Actions chains and checks the effects
 * the page records itself. PAGE logs each click-type event as type:id:detail:button into
 * window.events and records a drop target when a mousedown on source ends in a mouseup. events()
 * returns that list and clears it, so each assertion sees only the chain just performed. Setup
 * starts a Spring context over the internal package, then the local server and the driver. The
 * second test switches to the desktop driver to check the action sequences it receives.
 */
package com.dorsadex.rpa.internal.universal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.desktop.driver.DesktopDriver;
import com.dorsadex.rpa.internal.api.interactions.WFActions;
import com.dorsadex.rpa.internal.browser.factory.BrowserFactory;
import com.dorsadex.rpa.internal.interactions.Actions;
import com.dorsadex.rpa.internal.universal.driver.UniversalDriver;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class UniversalActionsTest {

    /**
     * user-select:none keeps repeated clicks from selecting text, and the 4000px body makes the
     * page scrollable. The contextmenu default is prevented so no native menu opens.
     */
    private static final String PAGE = "<html><head><title>Actions</title><style>"
            + "body{margin:0;height:4000px;user-select:none} div{position:absolute;width:100px;height:100px}</style></head><body>"
            + "<input id='text' style='position:absolute;left:0;top:0'>"
            + "<div id='box' style='left:0;top:100px;background:#ccc'></div>"
            + "<div id='source' style='left:200px;top:100px;background:#c00'></div>"
            + "<div id='target' style='left:400px;top:100px;background:#0c0'></div>"
            + "<script>window.events=[];var drag=null;"
            + "function log(e){events.push(e.type+':'+e.target.id+':'+e.detail+':'+e.button);}"
            + "['click','dblclick','contextmenu','auxclick'].forEach(function(t){document.addEventListener(t,"
            + "function(e){log(e);if(t==='contextmenu'){e.preventDefault();}});});"
            + "document.addEventListener('mousedown',function(e){drag=e.target.id;});"
            + "document.addEventListener('mouseup',function(e){if(drag==='source'){"
            + "events.push('drop:'+document.elementFromPoint(e.clientX,e.clientY).id);}drag=null;});"
            + "</script></body></html>";

    private static AnnotationConfigApplicationContext spring;
    private static LocalWeb web;
    private static UniversalDriver driver;

    @BeforeAll
    static void start() throws Exception {
        spring = new AnnotationConfigApplicationContext("com.dorsadex.rpa.internal");
        web = new LocalWeb(Map.of("/actions", PAGE));
        driver = new UniversalDriverBuilder().createDriver(
                BrowserFactory.getBrowser("universal").getBrowserCapabilities(LocalWeb.universalContext()));
    }

    @AfterAll
    static void stop() {
        driver.quit();
        web.close();
        spring.close();
    }

    private List<?> events() {
        return (List<?>) driver.executeScript("var e = window.events; window.events = []; return e;", "JAVA_SCRIPT");
    }

    @Test
    void webChainIsPerformedOnThePage() {
        driver.get(web.url("/actions"));
        WebElement box = driver.findElementById("box");
        WebElement source = driver.findElementById("source");
        WebElement target = driver.findElementById("target");
        WebElement text = driver.findElementById("text");

        // Clicks within the double-click time count up in the event's detail; the pauses start anew.
        new Actions(driver).click(box).doubleClick(box).contextClick(box, 10, 10).perform();
        // Button 0 is the left and 2 the right button; the context click yields contextmenu with
        // detail 0 and auxclick with detail 1.
        assertEquals(List.of("click:box:1:0", "click:box:2:0", "dblclick:box:2:0", "click:box:3:0",
                "contextmenu:box:0:2", "auxclick:box:1:2"), events());

        // Each 600 ms pause starts the click count anew, so tripleClick logs details 1 to 3 and
        // wheelClick logs auxclick with button 1. click(2) at (50, 150) lies inside box (x 0 to
        // 100, y 100 to 200) and counts as a double click.
        new Actions(driver).pause(600).tripleClick(box).pause(600).wheelClick(box, 5, 5).pause(600)
                .moveToLocation(50, 150).click(2).perform();
        assertEquals(List.of("click:box:1:0", "click:box:2:0", "dblclick:box:2:0", "click:box:3:0",
                "auxclick:box:1:1", "click:box:1:0", "click:box:2:0", "dblclick:box:2:0"), events());

        // source spans x 200 to 300, so moving it by -200 releases it over x 0 to 100, which is
        // box.
        new Actions(driver).dragAndDrop(source, target).perform();
        new Actions(driver).dragAndDropBy(source, -200, 0).perform();
        // The filter keeps only drop entries and ignores any click events the drags also log.
        assertEquals(List.of("drop:target", "drop:box"), events().stream().filter(e -> e.toString().startsWith("drop")).toList());

        // Holding SHIFT turns the "d" into "D".
        new Actions(driver).click(text).sendKeys("abc").keyDown(Keys.SHIFT).sendKeys("d").keyUp(Keys.SHIFT).perform();
        assertEquals("abcD", text.getAttribute("value"));

        new Actions(driver).scrollByAmount(0, 300).pause(100).perform();
        // scrollY can be fractional, so it is rounded; executeScript returns whole numbers as
        // Long.
        assertEquals(300L, driver.executeScript("return Math.round(window.scrollY)", "JAVA_SCRIPT"));
        // Three steps down and one up give 2 net steps, from 300 to 500, so each step is 100
        // pixels.
        new Actions(driver, Duration.ofMillis(50)).scrollDown(3).scrollUp(1).pause(300).perform();
        assertEquals(500L, driver.executeScript("return Math.round(window.scrollY)", "JAVA_SCRIPT"));
    }

    @Test
    void desktopChainReachesTheDesktopDriver() {
        driver.switchDriver("desktop");
        try {
            DesktopDriver desktop = (DesktopDriver) driver.getCurrentDriver();
            // Input state is reset before the chain is built, so the performed sequences hold only
            // this chain.
            desktop.resetInputState();
            WFActions chain = new Actions(driver, Duration.ofMillis(40)).moveToLocation(10, 20).click()
                    .keyDown(Keys.CONTROL).sendKeys("v").keyUp(Keys.CONTROL);

            // Both devices' sequences are recorded with the same length, padded with pauses.
            assertEquals(2, chain.getSequences().size());
            chain.perform();

            List<Map<String, Object>> performed = desktop.getPerformedSequences();
            assertEquals(2, performed.size());
            Map<String, Object> pointer = performed.stream().filter(s -> "pointer".equals(s.get("type"))).findFirst()
                    .orElseThrow();
            List<?> pointerActions = (List<?>) pointer.get("actions");
            // Pointer move, down and up take 3 ticks, and the keyboard's Ctrl down, v down, v up,
            // Ctrl up take 4 more, which pad the pointer with pauses: 3 + 4 = 7.
            assertEquals(7, pointerActions.size());
            // The duration of 40 comes from the Actions constructor; Map.copyOf compares entries
            // regardless of the source map's order.
            assertEquals(Map.of("type", "pointerMove", "duration", 40L, "origin", "viewport", "x", 10, "y", 20),
                    Map.copyOf((Map<?, ?>) pointerActions.get(0)));
            // perform() empties the chain's recorded sequences.
            assertTrue(chain.getSequences().isEmpty());
        } finally {
            // Switching back in finally keeps later tests on the web driver even when an assertion
            // fails.
            driver.switchToPreviousDriver();
        }
    }
}
