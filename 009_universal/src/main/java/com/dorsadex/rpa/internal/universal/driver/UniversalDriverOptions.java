/*
 * Implements WebDriver.Options for the universal driver. Cookie, IME, window and log calls are
 * forwarded to the options of whichever driver the OptionState reports as current, looked up anew
 * on every call. Custom name/value options go to the option state's own methods, and timeouts()
 * returns the fixed Timeouts object given at construction.
 */
package com.dorsadex.rpa.internal.universal.driver;

import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.universal.state.OptionState;

import java.util.Set;

import org.openqa.selenium.Cookie;
import org.openqa.selenium.logging.Logs;

public class UniversalDriverOptions implements WebDriver.Options {

    private final OptionState optionState;
    private final WebDriver.Timeouts timeouts;

    public UniversalDriverOptions(OptionState optionState, WebDriver.Timeouts timeouts) {
        this.optionState = optionState;
        this.timeouts = timeouts;
    }

    @Override
    public void addCookie(Cookie cookie) {
        // Cookies are handled per underlying driver: this call reaches only the current driver's
        // options, so a later switch shows that driver's cookies instead.
        optionState.currentOptions().addCookie(cookie);
    }

    @Override
    public void deleteCookieNamed(String name) {
        optionState.currentOptions().deleteCookieNamed(name);
    }

    @Override
    public void deleteCookie(Cookie cookie) {
        optionState.currentOptions().deleteCookie(cookie);
    }

    @Override
    public void deleteAllCookies() {
        optionState.currentOptions().deleteAllCookies();
    }

    @Override
    public Set<Cookie> getCookies() {
        return optionState.currentOptions().getCookies();
    }

    @Override
    public Cookie getCookieNamed(String name) {
        return optionState.currentOptions().getCookieNamed(name);
    }

    @Override
    public WebDriver.Timeouts timeouts() {
        return timeouts;
    }

    @Override
    public WebDriver.ImeHandler ime() {
        return optionState.currentOptions().ime();
    }

    @Override
    public org.openqa.selenium.WebDriver.Window window() {
        return optionState.currentOptions().window();
    }

    @Override
    public Logs logs() {
        return optionState.currentOptions().logs();
    }

    @Override
    public void set(String name, String value) {
        // Custom options use setCustomOption and getCustomOption on the state, not
        // currentOptions() as the other calls do.
        optionState.setCustomOption(name, value);
    }

    @Override
    public String get(String name) {
        return optionState.getCustomOption(name);
    }
}
