/*
 * A strategy that claims an actions type string and builds WFActions for a driver.
 */
package com.dorsadex.rpa.internal.interactions.provider;

import com.dorsadex.rpa.internal.api.interactions.WFActions;

import java.time.Duration;

import org.openqa.selenium.WebDriver;

public interface ActionsProvider {

  boolean supports(String actionsType);

  WFActions create(WebDriver driver, Duration actionsPause);
}
