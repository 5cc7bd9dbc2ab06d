/*
 * Keeps each thread's driver context in a thread-local and hands out its drivers, throwing
 * IllegalStateException when the context or the wanted driver is missing. The host must call
 * setDriverContext on a thread before RPA calls run there, and passing null clears it. The kind
 * checks classify the current driver from its DriverInfo type. The remaining helpers compare texts
 * and turn script results into strings.
 */
package com.dorsadex.rpa.helpers.utils;

import com.dorsadex.rpa.driver.DesktopDriver;
import com.dorsadex.rpa.driver.Driver;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.openqa.selenium.WebDriver;

/**
 * Holds the current thread's driver context (handed in by the host) and the checks the RPA calls share.
 */
public class ApiUtils {

    private static final String UNIVERSAL = "universal";
    private static final String DESKTOP = "desktop";

    /**
     * One context per thread, so scripts on different threads see their own drivers; only
     * setDriverContext changes it.
     */
    private static final ThreadLocal<DriverContext> CONTEXT = new ThreadLocal<>();

    private ApiUtils() {
    }

    public static void setDriverContext(DriverContext context) {
        if (context == null) {
            // Removing the entry leaves the thread with no context, so driverContext throws until
            // a new one is set.
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }

    public static DriverContext driverContext() {
        DriverContext context = CONTEXT.get();
        if (context == null) {
            throw new IllegalStateException("No driver context is set");
        }
        return context;
    }

    public static Driver driver() {
        Driver driver = driverContext().getDriver();
        if (driver == null) {
            throw new IllegalStateException("No driver is set in the driver context");
        }
        return driver;
    }

    /**
     * Returns the same instance as driver(), typed as a WebDriver.
     */
    public static WebDriver webDriver() {
        return driver();
    }

    public static DesktopDriver desktopDriver() {
        DesktopDriver driver = driverContext().getDesktopDriver();
        if (driver == null) {
            throw new IllegalStateException("No desktop driver is set in the driver context");
        }
        return driver;
    }

    /**
     * The driver kind is looked up again on every check, and the current kind appears in the error
     * message.
     */
    public static void checkUniversalDriver() {
        if (!UNIVERSAL.equals(driverKind())) {
            throw new IllegalStateException("This operation needs the universal driver, the current one is " + driverKind());
        }
    }

    /**
     * Only a desktop driver is rejected, so both web and universal drivers pass.
     */
    public static void checkWebOrUniversalDriver() {
        if (DESKTOP.equals(driverKind())) {
            throw new IllegalStateException("This operation needs a web or the universal driver, the current one is " + driverKind());
        }
    }

    public static void checkDesktopOrUniversalDriver() {
        String kind = driverKind();
        if (!DESKTOP.equals(kind) && !UNIVERSAL.equals(kind)) {
            throw new IllegalStateException("This operation needs the desktop or the universal driver, the current one is " + kind);
        }
    }

    public static void checkText(String expected, String actual) {
        // A null expected text skips the check; otherwise the comparison is exact and
        // case-sensitive, and a null actual text fails.
        if (expected != null && !expected.equals(actual)) {
            throw new IllegalStateException("Expected text '" + expected + "' but was '" + actual + "'");
        }
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Collections and arrays give one entry per element, and null elements stay null; any other
     * value, null included, gives a one-element array, so null yields [null].
     */
    public static String[] toStringArray(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                result.add(Objects.toString(item, null));
            }
        } else if (value != null && value.getClass().isArray()) {
            // Reflection through java.lang.reflect.Array also handles int[] and other primitive
            // arrays, which cannot be cast to Object[].
            for (int i = 0; i < Array.getLength(value); i++) {
                result.add(Objects.toString(Array.get(value, i), null));
            }
        } else {
            result.add(Objects.toString(value, null));
        }
        return result.toArray(new String[0]);
    }

    /**
     * "universal", "desktop", or "web" for any other driver (also one without a description).
     */
    private static String driverKind() {
        // Type matching ignores case, so "Universal" counts as universal; driver() throws when no
        // driver is set, so every kind check needs a context.
        DriverInfo info = driver().getDriverInfo();
        String type = info == null ? null : info.getType();
        if (UNIVERSAL.equalsIgnoreCase(type)) {
            return UNIVERSAL;
        }
        if (DESKTOP.equalsIgnoreCase(type)) {
            return DESKTOP;
        }
        return "web";
    }
}
