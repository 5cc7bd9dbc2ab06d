/*
 * Records implicit-wait, script and page-load timeouts in the shared TimeoutState and returns
 * itself from each setter so calls can be chained. No underlying driver is called directly here.
 */
package com.dorsadex.rpa.internal.universal.driver;

import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.universal.state.TimeoutState;

import java.time.Duration;

public class UniversalDriverTimeouts implements WebDriver.Timeouts {
    private final TimeoutState timeoutState;

    public UniversalDriverTimeouts(TimeoutState timeoutState) {
        this.timeoutState = timeoutState;
    }

    @Override
    public WebDriver.Timeouts implicitlyWait(Duration duration) {
        // The duration is passed on unchanged; no range or null check is made here.
        timeoutState.implicitlyWait(duration);
        return this;
    }

    @Override
    public WebDriver.Timeouts scriptTimeout(Duration duration) {
        timeoutState.setScriptTimeout(duration);
        return this;
    }

    @Override
    public WebDriver.Timeouts pageLoadTimeout(Duration duration) {
        timeoutState.pageLoadTimeout(duration);
        return this;
    }
}
