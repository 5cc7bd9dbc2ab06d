/*
 * Builds Selenium capabilities and a Selenide configuration for one browser options type T.
 * getBrowserCapabilities makes one T through the common hook and a second T holding the
 * W3C-accepted custom capabilities, then merges them; getSelenideConfig wraps that result.
 * Subclasses override the hooks and can read one raw options entry from the custom capabilities
 * through parseLegacyOptions.
 */
package com.dorsadex.rpa.internal.browser;

import com.codeborne.selenide.Config;
import com.codeborne.selenide.SelenideConfig;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.dorsadex.rpa.internal.util.GsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.collections4.MapUtils;
import org.openqa.selenium.AcceptedW3CCapabilityKeys;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.MutableCapabilities;

public abstract class AbstractBrowser<T extends MutableCapabilities> implements Browser {

    /**
     * Accepts standard W3C capability names and vendor-prefixed ones such as goog:chromeOptions; a
     * bare name such as someKey fails the test.
     */
    private static final Predicate<String> ACCEPTED_W3C_PATTERNS = new AcceptedW3CCapabilityKeys();

    /**
     * Options class used both for reflective construction and as the Gson target type.
     */
    private final Class<T> type;

    protected AbstractBrowser(final Class<T> type) {
        this.type = type;
    }

    @Override
    public MutableCapabilities getBrowserCapabilities(final CapabilityContext context) {
        T commonCapabilities = addCommonCapabilities(context);
        T extraCapabilities = addExtraCapabilities(context);
        // Merge copies the extra values onto the common ones, so a key set in both ends up with
        // the custom value.
        return commonCapabilities.merge(extraCapabilities);
    }

    @Override
    public Config getSelenideConfig(final CapabilityContext context) {
        SelenideConfig selenideConfig = new SelenideConfig();
        selenideConfig.browserCapabilities(getBrowserCapabilities(context));
        if (context.isMaximizeOnStartup()) {
            // Clearing the size stops Selenide from forcing a fixed window size at startup.
            selenideConfig.browserSize(null);
        }

        return selenideConfig;
    }

    /**
     * Looks up the custom entry stored under legacyDriverOptions, round-trips it through JSON into
     * T, and falls back to an empty T if Gson cannot map it.
     */
    protected Capabilities parseLegacyOptions(final CapabilityContext context, final String legacyDriverOptions) {
        String options = extractCustomCapabilities(legacyDriverOptions, context);
        try {
            return GsonUtils.GSON.fromJson(options, type);
        } catch (Exception e) {
            return createInstance();
        }
    }

    protected String extractCustomCapabilities(final String optionsParameter, final CapabilityContext context) {
        // A null custom map and a missing key both become an empty map, so the JSON is then {}.
        return GsonUtils.GSON.toJson(Optional
                .ofNullable(context.getCustomCapabilities())
                .map(capabilities -> capabilities.get(optionsParameter))
                .orElseGet(HashMap::new));
    }

    private T createInstance() {
        try {
            // Needs an accessible no-argument constructor on T; any reflective failure is rethrown
            // as an unchecked RuntimeException.
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected T addCommonCapabilities(final CapabilityContext context) {
        // Default hook adds nothing; subclasses return their base options here.
        return createInstance();
    }

    protected T addExtraCapabilities(final CapabilityContext context) {
        T options = createInstance();
        if (MapUtils.isNotEmpty(context.getCustomCapabilities())) {
            for (Map.Entry<String, Object> entry : context.getCustomCapabilities().entrySet()) {
                // Keys that fail the W3C test are skipped without any error.
                if (isDriverCompliantCapability(entry.getKey())) {
                    options.setCapability(entry.getKey(), entry.getValue());
                }
            }
        }
        return options;
    }

    protected boolean isDriverCompliantCapability(final String key) {
        return ACCEPTED_W3C_PATTERNS.test(key);
    }
}
