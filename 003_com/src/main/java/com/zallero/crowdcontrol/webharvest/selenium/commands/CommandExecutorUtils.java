/*
 * Builds and runs JavaScript that keeps Selenium-IDE stored variables in the page's
 * window.storedVars object. The store and eval scripts create that object first when it is
 * missing, so they work on a freshly loaded page. Names, values and expressions are JSON-encoded
 * with Gson and enter the script as string literals. The get and set helpers let a caller copy the
 * variables out and write them back.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands;

import com.dorsadex.common.utils.GsonUtils;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * The JavaScript around the stored variables of a Selenium-IDE script; they live in the page as
 * {@code window.storedVars}.
 */
public final class CommandExecutorUtils {

    /**
     * Prefixed to every store and eval script so that the first write on a page does not fail on
     * an undefined object.
     */
    private static final String INIT_STORED_VARS = "if (!window.storedVars) { window.storedVars = {}; }\n";

    private CommandExecutorUtils() {
    }

    public static Object executeScript(final WebDriver driver, final String js) {
        return ((JavascriptExecutor) driver).executeScript(js);
    }

    public static String getDoStoreScript(final String value, final String variableName) {
        // For example, name x and value 5 give window.storedVars["x"] = "5", so the value is
        // always stored as a JavaScript string.
        return INIT_STORED_VARS + "window.storedVars[" + GsonUtils.GSON.toJson(variableName) + "] = "
                + GsonUtils.GSON.toJson(value) + ";";
    }

    public static String getDoStoreTextScript(final String text, final String variableName) {
        return getDoStoreScript(text, variableName);
    }

    /**
     * Evaluates the expression with the stored variables in scope (as {@code storedVars}).
     */
    public static Boolean executeIfStatement(final WebDriver driver, final String expression) {
        // The double negation turns the value into a real boolean, so 0 or undefined give false;
        // any result other than true also counts as false here.
        Object result = executeScript(driver, getEvalScript(expression) + "return !!__result;");
        return Boolean.TRUE.equals(result);
    }

    /**
     * A script that leaves the expression's value in {@code __result}.
     */
    public static String getEvalScript(final String expression) {
        // The expression reaches eval as a JSON string and runs as code there, with the local
        // storedVars pointing at window.storedVars.
        return INIT_STORED_VARS + "var storedVars = window.storedVars;\nvar __result = eval("
                + GsonUtils.GSON.toJson(expression) + ");\n";
    }

    public static Object executeGetStoredVars(final WebDriver driver) {
        return executeScript(driver, "return window.storedVars;");
    }

    public static void executeSetStoredVars(final WebDriver driver, final String json) {
        // The json text is inserted as is, so it must be a valid JavaScript expression, and it
        // replaces the whole object.
        executeScript(driver, "window.storedVars = " + json + ";");
    }

    public static Object getStoredVariable(final WebDriver driver, final String variableName) {
        // Returns null when the object does not exist yet, so reading before any store does not
        // fail in the page.
        return executeScript(driver, "return window.storedVars ? window.storedVars["
                + GsonUtils.GSON.toJson(variableName) + "] : null;");
    }

    public static String processHTML(final WebDriver driver) {
        // Switches to the top document first, so the source is that of the main page even when a
        // frame was selected; the switch stays in effect afterwards.
        driver.switchTo().defaultContent();
        return driver.getPageSource();
    }
}
