/*
 * Static registry that turns a browser type string into a Browser through the registered
 * providers; BrowserConfig fills it at startup.
 */
package com.dorsadex.rpa.internal.browser.factory;

import com.dorsadex.rpa.internal.browser.Browser;
import com.dorsadex.rpa.internal.browser.provider.BrowserProvider;

import java.util.ArrayList;
import java.util.List;

public class BrowserFactory {

    private static List<BrowserProvider> providers = new ArrayList<>();

    private BrowserFactory() {
    }

    public static void registerProviders(List<BrowserProvider> injectedProviders) {
        // Replaces the list rather than appending, using a copy so later changes to the injected
        // list do not affect lookups.
        providers = new ArrayList<>(injectedProviders);
    }

    public static Browser getBrowser(String browserType) {
        // The first provider in list order whose supports accepts the type wins, and create is
        // called on every lookup. With no match, including before registration, an
        // IllegalArgumentException names the type.
        return providers.stream()
                .filter(p -> p.supports(browserType))
                .findFirst()
                .map(BrowserProvider::create)
                .orElseThrow(() -> new IllegalArgumentException(
                        String.format("This type of browser is not supported. Browser type: %s", browserType)));
    }
}
