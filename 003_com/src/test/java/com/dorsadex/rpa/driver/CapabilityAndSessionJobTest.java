/*
 * Checks CapabilityBuilder's output for each supported browser name without starting a browser. It
 * then opens real remote sessions on the fixture's chromedriver to check session-id recording,
 * window switching, quitting and routing through a proxy.
 */
package com.dorsadex.rpa.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.dorsadex.rpa.ChromeFixture;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.RemoteDriverWrapper;
import com.zallero.crowdcontrol.webharvest.util.ProxyInfo;

import java.net.URI;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.CapabilityType;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Capabilities for each browser type, and a remote session on chromedriver.
 */
class CapabilityAndSessionJobTest {

    @Test
    void buildsCapabilitiesForEachBrowserType() throws Exception {
        // Custom capabilities are applied last, so their maximize.on.startup false overrides
        // setMaximizeOnStartup(true), as the asserts below expect.
        DesiredCapabilities chrome = new CapabilityBuilder().setBrowserType("chrome")
                .setProxyInfo(new ProxyInfo("127.0.0.1", 3128, "user", "secret"))
                .setStartInPrivate(true).setBlockImages(true).setMaximizeOnStartup(true).setNodeId("node-1")
                .setParentCapabilities(Map.of("parent", "p"))
                .setExecutorId(Map.of("run.uuid", "r-1"))
                .setCustomCapabilities(Map.of("custom", 1, "maximize.on.startup", false))
                .build();
        assertEquals("chrome", chrome.getBrowserName());
        Proxy proxy = (Proxy) chrome.getCapability(CapabilityType.PROXY);
        // One ProxyInfo fills both the HTTP and the socks proxy as host:port, and its user name
        // becomes the socks user.
        assertEquals("127.0.0.1:3128", proxy.getHttpProxy());
        assertEquals("127.0.0.1:3128", proxy.getSocksProxy());
        assertEquals("user", proxy.getSocksUsername());
        // For chrome, a private start shows up as an incognito argument inside the ChromeOptions
        // JSON.
        assertTrue(((ChromeOptions) chrome.getCapability(ChromeOptions.CAPABILITY)).toJson().toString().contains("-incognito"));
        assertEquals(true, chrome.getCapability("extra.block.images"));
        assertEquals(false, chrome.getCapability("maximize.on.startup"));
        assertEquals(Map.of("parent", "p"), chrome.getCapability("extra.parent.browser.capabilities"));
        // Entries of the executor id map become top-level capabilities.
        assertEquals("r-1", chrome.getCapability("run.uuid"));
        assertEquals(1, chrome.getCapability("custom"));

        assertEquals("firefox", new CapabilityBuilder().setBrowserType("firefox").build().getBrowserName());
        // Browser names are normalized; for example, Internet Explorer maps to lower-case internet
        // explorer, while MicrosoftEdge keeps its case.
        assertEquals("internet explorer", new CapabilityBuilder().setBrowserType("Internet Explorer").build().getBrowserName());
        DesiredCapabilities edge = new CapabilityBuilder().setBrowserType("MicrosoftEdge")
                .setProxyInfo(new ProxyInfo("", 0, null, null)).setStartInPrivate(true).build();
        assertEquals("MicrosoftEdge", edge.getBrowserName());
        // With an empty host and port 0 no proxy capability is set, and for edge a private start
        // adds no ChromeOptions.
        assertNull(edge.getCapability(CapabilityType.PROXY));
        assertNull(edge.getCapability(ChromeOptions.CAPABILITY));
        Proxy noCredentials = (Proxy) new CapabilityBuilder().setBrowserType("chrome")
                .setProxyInfo(new ProxyInfo("proxy", 8080, "user", " ")).build().getCapability(CapabilityType.PROXY);
        // A blank password drops the socks credentials, even though a user name is given.
        assertNull(noCredentials.getSocksUsername());

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new CapabilityBuilder().setBrowserType("desktop").build());
        assertEquals("This type of browser is not supported. Browser type: desktop", e.getMessage());
        // Without a browser type, build fails too.
        assertThrows(IllegalArgumentException.class, () -> new CapabilityBuilder().build());
    }

    @Test
    void remoteSessionRecordsItsIdAndQuits() throws Exception {
        DriverInfo info = new DriverInfo("chrome");
        RemoteDriverWrapper wrapper = new RemoteDriverWrapper(ChromeFixture.driverUrl(),
                new CapabilityBuilder().setBrowserType("chrome")
                        .setCustomCapabilities(Map.of("chromeOptions", ChromeFixture.chromeOptions())).build(),
                info, new DriverTimeStatistic());
        try {
            // The wrapper reports its session id into the DriverInfo passed to it.
            assertEquals(wrapper.getSessionId().toString(), info.getSeleniumSessionId());
            wrapper.get(ChromeFixture.baseUrl());
            assertTrue(wrapper.getSource().contains("Hello 42"));
            String first = wrapper.getWindowHandle();
            // openNewWindow returns the new handle; the root is the first window and the new one
            // comes next.
            String second = wrapper.openNewWindow();
            assertEquals(2, wrapper.getWindowHandles().size());
            assertEquals(first, wrapper.switchToRootWindow());
            assertEquals(second, wrapper.switchToNextWindow());
            assertEquals(second, wrapper.switchToNextWindow(), "the last window has no next one");
        } finally {
            wrapper.quit();
        }
        // quit clears the session id.
        assertNull(wrapper.getSessionId());

        // The page server answers a proxy's absolute requests, here for a host that only it knows.
        RemoteDriverWrapper proxied = new RemoteDriverWrapper(ChromeFixture.driverUrl(),
                new CapabilityBuilder().setBrowserType("chrome")
                        .setProxyInfo(new ProxyInfo("127.0.0.1", URI.create(ChromeFixture.baseUrl()).getPort(), "user", "secret"))
                        .setCustomCapabilities(Map.of("chromeOptions", ChromeFixture.chromeOptions())).build(),
                new DriverInfo("chrome"), new DriverTimeStatistic());
        try {
            // This passes only if chrome sent the request through the proxy capability, because
            // the index page comes back for a foreign host.
            proxied.get("http://proxied.example.com/");
            assertTrue(proxied.getSource().contains("Hello 42"));
        } finally {
            proxied.quit();
        }
    }
}
