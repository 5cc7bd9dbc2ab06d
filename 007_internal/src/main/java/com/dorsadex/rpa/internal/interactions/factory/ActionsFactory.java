/*
 * A static registry that picks a WFActions implementation for a driver: it maps the driver to the
 * "desktop" or "web" type, then asks the registered providers, in list order, for the first one
 * that supports that type.
 */
package com.dorsadex.rpa.internal.interactions.factory;

import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.api.interactions.WFActions;
import com.dorsadex.rpa.internal.interactions.provider.ActionsProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.WebDriver;

public class ActionsFactory {

  public static final String DESKTOP_ACTIONS = "desktop";
  public static final String WEB_ACTIONS = "web";

  private static List<ActionsProvider> providers = new ArrayList<>();

  private ActionsFactory() {
  }

  public static void registerProviders(List<ActionsProvider> injectedProviders) {
    // Replaces the list rather than appending to it, and copies it, so later changes to the
    // injected list are not seen.
    providers = new ArrayList<>(injectedProviders);
  }

  public static WFActions getActions(WebDriver driver, Duration actionsPause) {
    final String type;
    if (driver instanceof com.dorsadex.rpa.internal.api.driver.WebDriver wfDriver) {
      // Only wrapped drivers whose original name matches the desktop browser get desktop actions,
      // and plain Selenium drivers fall back to web.
      type = WFBrowser.DESKTOP.is(wfDriver.getOriginalDriverName())
          ? DESKTOP_ACTIONS
          : WEB_ACTIONS;
    } else {
      type = WEB_ACTIONS;
    }
    // Until providers are registered, the list is empty and this always throws.
    return providers.stream()
        .filter(p -> p.supports(type))
        .findFirst()
        .map(provider -> provider.create(driver, actionsPause))
        .orElseThrow(
            () -> new IllegalArgumentException(
                String.format(
                    "This type of Actions is not supported. Driver type: %s", type
                )
            )
        );
  }
}
