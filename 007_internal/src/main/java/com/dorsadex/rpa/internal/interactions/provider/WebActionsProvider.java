/*
 * Offers WebActions for the web actions type; it differs from the desktop provider only in the key
 * it answers to.
 */
package com.dorsadex.rpa.internal.interactions.provider;

import com.dorsadex.rpa.internal.api.interactions.WFActions;
import com.dorsadex.rpa.internal.interactions.WebActions;
import com.dorsadex.rpa.internal.interactions.factory.ActionsFactory;

import java.time.Duration;

import org.openqa.selenium.WebDriver;
import org.springframework.stereotype.Component;

/**
 * User actions on web pages, sent as W3C sequences through the driver.
 */
@Component
public class WebActionsProvider implements ActionsProvider {

  @Override
  public boolean supports(String actionsType) {
    // Exact, case-sensitive string match against the factory's web key.
    return ActionsFactory.WEB_ACTIONS.equals(actionsType);
  }

  /**
   * The pause is the duration of each move and scroll.
   */
  @Override
  public WFActions create(WebDriver driver, Duration actionsPause) {
    // A new chain builder for each call, with nothing shared between calls.
    return new WebActions(driver, actionsPause);
  }
}
