/*
 * Contract for building a driver from a browser type name and the shared option values.
 */
package com.dorsadex.rpa.internal.universal.factory;

import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.universal.state.OptionValues;

public interface DriverFactory {

  WebDriver createDriver(String browserType, OptionValues optionValues);

}
