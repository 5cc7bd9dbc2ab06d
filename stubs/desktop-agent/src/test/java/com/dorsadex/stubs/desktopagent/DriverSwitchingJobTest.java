/*
 * Wraps Runnables as Groovy closures so the facade's inChrome and inDesktop blocks can run test
 * code. It records what each nested block saw, which checks both the order of the blocks and that
 * the desktop driver is current again once the outer block ends. It also checks two refusals: a
 * Firefox block on the universal driver, and any browser switch while the context holds only the
 * desktop view. The universal context is restored in the finally block.
 */
package com.dorsadex.stubs.desktopagent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorsadex.rpa.driver.CapabilityBuilder;
import com.dorsadex.rpa.helpers.RPA;
import com.dorsadex.rpa.helpers.utils.ApiUtils;
import com.dorsadex.rpa.helpers.utils.DriverContext;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.RemoteDriverWrapper;

import groovy.lang.Closure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Switching drivers through the RPA facade on the universal stand-in (chromium and the desktop).
 */
class DriverSwitchingJobTest {

    private static UniversalDriver universal;
    private static DesktopDriverView desktop;

    @BeforeAll
    static void drivers() throws Exception {
        DesktopFixture.display();
        DesktopAgent agent = new DesktopAgent();
        desktop = new DesktopDriverView(agent);
        universal = new UniversalDriver(desktop, DesktopFixture.driverUrl(), new CapabilityBuilder().setBrowserType("chrome")
                .setCustomCapabilities(Map.of("chromeOptions", DesktopFixture.chromeOptions())).build());
        ApiUtils.setDriverContext(new DriverContext(universal, agent));
    }

    @AfterAll
    static void quit() {
        universal.quit();
        ApiUtils.setDriverContext(null);
    }

    private static Closure<Object> closure(Runnable body) {
        return new Closure<Object>(null) {
            @Override
            public Object call() {
                body.run();
                return null;
            }
        };
    }

    @Test
    void switchesBetweenChromeAndDesktop() throws Exception {
        String url = DesktopFixture.baseUrl();
        List<String> seen = new ArrayList<>();
        RPA.inChrome(closure(() -> {
            assertInstanceOf(RemoteDriverWrapper.class, universal.getCurrentDriver());
            assertNull(RPA.open(url));
            seen.add(RPA.title());
            seen.add(RPA.getFocusedElement().getTagName());
            RPA.inDesktop(closure(() -> seen.add(universal.getCurrentDriver() == desktop ? "desktop" : "other")));
            seen.add(RPA.$("#p").getText());
        }));
        assertEquals(List.of("Web", "body", "desktop", "web page"), seen);
        assertSame(desktop, universal.getCurrentDriver());

        RPA.openChrome(url);
        assertInstanceOf(RemoteDriverWrapper.class, universal.getCurrentDriver());
        assertEquals("Web", RPA.title());

        UnsupportedOperationException refused = assertThrows(UnsupportedOperationException.class,
                () -> RPA.inFirefox(closure(() -> fail("ran in firefox"))));
        assertTrue(refused.getMessage().contains("not available here"), refused.getMessage());
        assertInstanceOf(RemoteDriverWrapper.class, universal.getCurrentDriver());

        ApiUtils.setDriverContext(new DriverContext(desktop, desktop.getAgent()));
        try {
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> RPA.inChrome(closure(() -> fail("ran"))));
            assertTrue(e.getMessage().contains("universal"), e.getMessage());
            assertThrows(UnsupportedOperationException.class, () -> RPA.openChrome(url));
        } finally {
            ApiUtils.setDriverContext(new DriverContext(universal, desktop.getAgent()));
        }
    }
}
