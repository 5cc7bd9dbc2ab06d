/*
 * Runs Selenium-IDE HTML scripts, built by script, against the fixture pages. It uses
 * SeleniumScriptExecutor and a RemoteSeleniumExecutor on one shared session, then reads the
 * browser-side stored variables back to check loops, jumps, stores, typing and navigation. It also
 * checks retrying in frames, the error text for a failing command, and what the parser makes of
 * base URLs, short rows and entities.
 */
package com.zallero.crowdcontrol.webharvest.selenium;

import static org.junit.jupiter.api.Assertions.*;

import com.dorsadex.rpa.ChromeFixture;
import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.zallero.crowdcontrol.webharvest.selenium.executor.LocalSeleniumExecutor;
import com.zallero.crowdcontrol.webharvest.selenium.executor.RemoteSeleniumExecutor;
import com.zallero.crowdcontrol.webharvest.selenium.executor.SeleniumScriptExecutor;
import com.zallero.crowdcontrol.webharvest.selenium.parser.SeleniumIdeCommandsParser;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestHtml;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.RemoteDriverWrapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

/**
 * Selenium-IDE HTML tests run on chromium through SeleniumScriptExecutor and RemoteSeleniumExecutor.
 */
class SeleniumIdeRunnerJobTest {

    private static RemoteDriverWrapper driver;
    private static String base;

    @BeforeAll
    static void startBrowser() throws Exception {
        base = ChromeFixture.baseUrl();
        driver = ChromeFixture.newSession();
        // An implicit wait of 0 keeps lookups of missing elements, as in the failing click test,
        // from waiting.
        driver.manage().timeouts().implicitlyWait(0, TimeUnit.MILLISECONDS);
    }

    @AfterAll
    static void quit() {
        driver.quit();
    }

    /**
     * Cell text is inserted as is, so callers must write XML escapes themselves, as the while row
     * does with &lt;. A null base URL leaves out the base link.
     */
    static String script(String baseUrl, String... rows) {
        StringBuilder html = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n");
        if (baseUrl != null) {
            html.append("<link rel=\"selenium.base\" href=\"").append(baseUrl).append("\" />\n");
        }
        html.append("<title>t</title>\n</head>\n<body>\n<table><thead><tr><td colspan=\"3\">t</td></tr></thead>\n<tbody>\n");
        for (String row : rows) {
            html.append("<tr>");
            // Limit -1 keeps trailing empty cells, so endWhile|| yields three cells while
            // click|id=y yields two.
            for (String td : row.split("\\|", -1)) {
                html.append("<td>").append(td).append("</td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</tbody></table>\n</body>\n</html>").toString();
    }

    @Test
    void runsIdeScriptAndReturnsFinalPage() {
        RemoteSeleniumExecutor executor = new RemoteSeleniumExecutor(base, driver);
        long start = System.currentTimeMillis();
        // Trace of the script: i starts at 0 and the while body adds 1 until i is 3. n is 3, so
        // gotoIf skips the first wrong store, and gotolabel skips the second. sendKeys appends
        // Hello 42-3 to the typed value Bob before the link click leaves the index page.
        String html = new SeleniumScriptExecutor(executor).executeScript(script(base,
                "setSpeed|0|",
                "open|/|",
                "type|id=name|Bo\"b",
                "storeEval|document.getElementById('name').value|typed",
                "store|0|i",
                "while|storedVars['i'] &lt; 3|",
                "storeEval|parseInt(storedVars['i']) + 1|i",
                "endWhile||",
                "storeText|//p[@id='p']|ptext",
                "storeXpathCount|//li|n",
                "storeTextPresent|Hello 42|present",
                "select|id=sel|label=B",
                "storeEval|document.getElementById('sel').value|selected",
                "gotoIf|storedVars['n'] == '3'|skip",
                "store|wrong|ptext",
                "label|skip|",
                "sendKeys|id=name|${ptext}-${i}",
                "storeEval|document.getElementById('name').value|combined",
                "captureEntirePageScreenshot|shot1|",
                "gotolabel|end|",
                "store|wrong|combined",
                "label|end|",
                "clickAndWait|id=link|",
                "storeEval|storedVars['combined']|afterNavigation"));
        // setSpeed 0 ends the default 2 s pause before each of the 24 commands
        assertTrue(System.currentTimeMillis() - start < 30_000, "took " + (System.currentTimeMillis() - start) + " ms");

        assertTrue(html.contains("second page"), html);
        // executeScript returns the final page's inner HTML.
        assertEquals(html, driver.getInnerHtml());
        assertEquals("Bob", stored("typed"));
        // parseInt plus 1 leaves a number, read back as Long 3, while storeXpathCount leaves the
        // string 3.
        assertEquals(3L, stored("i"));
        assertEquals("3", stored("n"));
        assertEquals("true", stored("present"));
        assertEquals("B", stored("selected"));
        assertEquals("BobHello 42-3", stored("combined"));
        // afterNavigation shows that stored variables outlive the page change caused by
        // clickAndWait.
        assertEquals("BobHello 42-3", stored("afterNavigation"));
        // The command executor keeps the named screenshot as a string, checked here only by its
        // prefix.
        assertTrue(executor.getCommandExecutor().getSnapshots().get("shot1").startsWith("iVBOR"));
        // After the script, the executor can still run single commands on the page where it ended.
        assertEquals("Second", executor.execute("getTitle", List.of()));
    }

    @Test
    void commandFailingOnPageIsRetriedInIframes() {
        RemoteSeleniumExecutor executor = new RemoteSeleniumExecutor(base, driver);
        // #inner exists only inside the iframe, so the type row succeeds only by retrying in
        // frames. The check below enters frame 0 and then returns to the top document.
        new SeleniumScriptExecutor(executor).executeScript(script(null, "setSpeed|0|", "open|/frame|", "type|id=inner|abc"));
        driver.switchTo().frame(0);
        assertEquals("abc", driver.findElement(By.id("inner")).getAttribute("value"));
        driver.switchTo().defaultContent();

        RuntimeException e = assertThrows(RuntimeException.class, () -> new SeleniumScriptExecutor(executor)
                .executeScript(script(null, "setSpeed|0|", "open|/second|", "click|id=missing|")));
        // The message is the fixed prefix followed by Command.toString of the failing row.
        assertTrue(e.getMessage().startsWith("Problem with command execution: Command [name=click, target=id=missing"), e.getMessage());
    }

    @Test
    void parserReadsBaseUrlCommandsAndEntities() throws Exception {
        SeleniumIdeCommandsParser parser = new SeleniumIdeCommandsParser();
        // &#61; in the link is an XML character reference, &nbsp; is one of the swapped HTML
        // entities, and the rows have three, two and three cells.
        TestHtml test = parser.parse(script("http://127.0.0.1:1/a?b&#61;c", "type|id=x|a&nbsp;b", "click|id=y", "echo||"));
        assertEquals("http://127.0.0.1:1/a?b=c", parser.getBaseUrl(test));
        List<Command> commands = parser.getCommands(test);
        assertEquals(3, commands.size());
        assertEquals("a\u00a0b", commands.get(0).getValue());
        assertEquals("", commands.get(1).getValue());
        assertEquals("", commands.get(2).getTarget());
        // A script without a base link yields null.
        assertNull(parser.getBaseUrl(parser.parse(script(null, "echo||"))));
        // The test expects the local executor's result for open to contain the command name.
        assertTrue(new LocalSeleniumExecutor().execute("open", List.of("/")).contains("open"));
    }

    private static Object stored(String name) {
        return CommandExecutorUtils.getStoredVariable(driver, name);
    }
}
