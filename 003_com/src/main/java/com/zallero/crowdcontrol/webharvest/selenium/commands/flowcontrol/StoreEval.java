/*
 * Evaluates a script in the browser and keeps its result in window.storedVars under the given
 * name.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.dorsadex.common.utils.GsonUtils;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

/**
 * storeEval | script | variable: evaluates the script (with storedVars in scope) and stores its value.
 */
public class StoreEval extends SeleneseCommand<String> {
    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String script, final String variableName) {
        // getEvalScript leaves the value in __result. The name is JSON-encoded, so typed becomes
        // the literal "typed" and quotes inside a name cannot break the script.
        CommandExecutorUtils.executeScript(driver, CommandExecutorUtils.getEvalScript(script)
                + "window.storedVars[" + GsonUtils.GSON.toJson(variableName) + "] = __result;");
        return "";
    }
}
