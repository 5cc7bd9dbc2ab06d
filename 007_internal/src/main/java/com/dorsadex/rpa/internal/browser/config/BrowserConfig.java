/*
 * Passes the list of BrowserProvider beans that Spring injects to the static BrowserFactory once
 * this configuration bean is built. BrowserFactory.getBrowser can resolve types only after this
 * step has run.
 */
package com.dorsadex.rpa.internal.browser.config;

import com.dorsadex.rpa.internal.browser.factory.BrowserFactory;
import com.dorsadex.rpa.internal.browser.provider.BrowserProvider;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.springframework.context.annotation.Configuration;

@Configuration
public class BrowserConfig {

    private final List<BrowserProvider> providers;

    public BrowserConfig(List<BrowserProvider> providers) {
        this.providers = providers;
    }

    @PostConstruct
    public void init() {
        BrowserFactory.registerProviders(providers);
    }
}
