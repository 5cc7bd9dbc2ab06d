/*
 * Declares the two capability sets built for a browser type: the common ones taken from start
 * settings, and the custom extras.
 */
package com.dorsadex.common.browser;

import com.dorsadex.common.browser.context.CapabilityContext;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * A browser type and the capabilities it starts with.
 */
public interface Browser {

    DesiredCapabilities addCommonCapabilities(CapabilityContext context);

    DesiredCapabilities addExtraCapabilities(CapabilityContext context);
}
