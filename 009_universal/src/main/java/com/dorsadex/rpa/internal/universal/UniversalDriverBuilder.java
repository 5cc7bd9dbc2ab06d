/*
 * Assembles a UniversalDriver around one shared state object. createDriver builds the driver
 * factory from the fixed extra capabilities and makes a desktop driver through it. It then wraps
 * the factory, a selector, the option values and that desktop driver in a UniversalDriverState.
 * The same state instance is handed to the target locator, the timeouts, the options and the
 * driver itself as their navigation, timeout and option views, so all of them read the driver
 * choice from one place.
 */
package com.dorsadex.rpa.internal.universal;

import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.universal.driver.UniversalDriver;
import com.dorsadex.rpa.internal.universal.driver.UniversalDriverOptions;
import com.dorsadex.rpa.internal.universal.driver.UniversalDriverTimeouts;
import com.dorsadex.rpa.internal.universal.driver.UniversalTargetLocator;
import com.dorsadex.rpa.internal.universal.factory.DriverFactory;
import com.dorsadex.rpa.internal.universal.factory.UniversalDriverFactory;
import com.dorsadex.rpa.internal.universal.selector.DriverSelector;
import com.dorsadex.rpa.internal.universal.selector.UniversalDriverSelector;
import com.dorsadex.rpa.internal.universal.state.NavigationState;
import com.dorsadex.rpa.internal.universal.state.OptionState;
import com.dorsadex.rpa.internal.universal.state.OptionValues;
import com.dorsadex.rpa.internal.universal.state.TimeoutState;
import com.dorsadex.rpa.internal.universal.state.UniversalDriverState;

import org.openqa.selenium.Capabilities;

public class UniversalDriverBuilder {

    public UniversalDriver createDriver(Capabilities fixedExtraCapabilities) {
        DriverFactory driverFactory = driverFactory(fixedExtraCapabilities);
        OptionValues optionValues = optionValues();
        // The state must exist before the locator, timeouts and options, since each of them only
        // wraps it.
        UniversalDriverState driverState = state(driverFactory, new UniversalDriverSelector(), optionValues);
        // Timeouts are built before the options because the options object holds them and returns
        // them from timeouts().
        return new UniversalDriver(fixedExtraCapabilities,
                driverState,
                targetLocator(driverState),
                options(driverState, timeouts(driverState)));
    }

    private DriverFactory driverFactory(Capabilities fixedExtraCapabilities) {
        return new UniversalDriverFactory(fixedExtraCapabilities);
    }

    private OptionValues optionValues() {
        return new OptionValues();
    }

    private UniversalTargetLocator targetLocator(NavigationState driverState) {
        return new UniversalTargetLocator(driverState);
    }

    private UniversalDriverOptions options(OptionState optionState, UniversalDriverTimeouts timeouts) {
        return new UniversalDriverOptions(optionState, timeouts);
    }

    private UniversalDriverTimeouts timeouts(TimeoutState timeoutState) {
        return new UniversalDriverTimeouts(timeoutState);
    }

    private UniversalDriverState state(DriverFactory factory, DriverSelector selector, OptionValues optionValues) {
        // The desktop driver is created here, before any URL or selector is seen, with the same
        // option values the state keeps.
        WebDriver desktopDriver = factory.createDriver(WFBrowser.DESKTOP.browserName(), optionValues);
        return new UniversalDriverState(desktopDriver, factory, selector, optionValues);
    }
}
