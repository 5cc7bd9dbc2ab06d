/*
 * Has no state or behaviour of its own, only a public no-argument constructor.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

/**
 * Time statistics of a driver; kept with the driver, filled by the host.
 */
public class DriverTimeStatistic {

    public DriverTimeStatistic() {
    }
}
