/*
 * Configures capabilities for the universal driver on top of the AbstractBrowser behaviour. The
 * common capability step also clears browserName inside custom capability values that are
 * themselves capability sets. Every capability name is accepted, and the whole capability context
 * is attached as JSON under one extra key. Driver auto-update and cleanup only log at debug level,
 * and asking for a Selenide config always throws.
 */
package com.dorsadex.rpa.internal.universal.browser;

import com.codeborne.selenide.Config;
import com.dorsadex.rpa.internal.browser.AbstractBrowser;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.dorsadex.rpa.internal.universal.driver.option.UniversalOptions;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.openqa.selenium.MutableCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniversalBrowser extends AbstractBrowser<UniversalOptions> {

    private static final Logger logger = LoggerFactory.getLogger(UniversalBrowser.class);

    public UniversalBrowser() {
        super(UniversalOptions.class);
    }

    @Override
    protected UniversalOptions addCommonCapabilities(CapabilityContext capabilityContext) {
        var options = super.addCommonCapabilities(capabilityContext);

        // Clear the browser name in custom capabilities that are themselves capability sets.
        if (MapUtils.isNotEmpty(capabilityContext.getCustomCapabilities())) {
            // Only values that are MutableCapabilities are changed, and entries of any other type
            // are left as they are. The options returned by super are not touched in this loop.
            for (Map.Entry<String,Object> entry : capabilityContext.getCustomCapabilities().entrySet()) {
                if (entry.getValue() instanceof MutableCapabilities capabilities) {
                    capabilities.setCapability("browserName", (Object)null);
                }
            }
        }

        return options;
    }

    protected boolean isDriverCompliantCapability(String name) {
        // All capabilities are accepted by the universal driver.
        return true;
    }

    @Override
    protected UniversalOptions addExtraCapabilities(CapabilityContext capabilityContext) {
        var options = super.addExtraCapabilities(capabilityContext);
        // The context is serialized after super has added its extra capabilities, so the JSON sits
        // alongside them in the same options object.
        options.setCapability("extra.capabilities.context", capabilityContext.toJson());
        return options;
    }

    @Override
    public void activateSeleniumDriverAutoUpdate() {
        logger.debug("Driver auto-update feature is not supported by Universal driver");
    }

    @Override
    public void cleanUpDrivers() {
        logger.debug("Driver cleanup feature is not supported by Universal driver");
    }

    @Override
    public Config getSelenideConfig(CapabilityContext capabilityContext) {
        throw new UnsupportedOperationException(
                "Universal driver is a driver manager and is not intended for use in the context of Selenide.");
    }

}
