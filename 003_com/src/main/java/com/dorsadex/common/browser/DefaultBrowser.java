/*
 * Builds Selenium capabilities for one browser name. addCommonCapabilities starts from that
 * browser's default set and adds each of these only when the CapabilityContext asks for it: a
 * proxy, maximize and image-blocking flags, the parent capabilities, the executor id entries and,
 * for chrome, an incognito argument. addExtraCapabilities only copies the context's custom map.
 * The two methods return separate objects, and neither reads the other.
 */
package com.dorsadex.common.browser;

import com.dorsadex.common.browser.context.CapabilityContext;
import com.dorsadex.common.browser.context.ProxyContext;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.CapabilityType;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * The capabilities of one of the browser types the builder knows.
 */
public class DefaultBrowser implements Browser {

    /**
     * Capability key names; the first two are only ever set to true, and the third carries the
     * whole parent map as one value.
     */
    static final String MAXIMIZE_ON_STARTUP = "maximize.on.startup";
    static final String BLOCK_IMAGES = "extra.block.images";
    static final String PARENT_BROWSER_CAPABILITIES = "extra.parent.browser.capabilities";
    static final String CHROME_ARGS_INCOGNITO = "-incognito";

    /**
     * BrowserFactory passes one of its canonical spellings here; any other name gets chrome
     * defaults in initialCapabilities.
     */
    private final String browserName;

    public DefaultBrowser(String browserName) {
        this.browserName = browserName;
    }

    @Override
    public DesiredCapabilities addCommonCapabilities(CapabilityContext context) {
        DesiredCapabilities capabilities = initialCapabilities();
        Proxy proxy = buildSeleniumProxy(context.getProxyContext());
        if (proxy != null) {
            capabilities.setCapability(CapabilityType.PROXY, proxy);
        }
        if (context.isMaximizeOnStartup()) {
            capabilities.setCapability(MAXIMIZE_ON_STARTUP, true);
        }
        if (context.isBlockImages()) {
            capabilities.setCapability(BLOCK_IMAGES, true);
        }
        if (context.getParentCapabilities() != null) {
            capabilities.setCapability(PARENT_BROWSER_CAPABILITIES, context.getParentCapabilities());
        }
        // Executor id entries are written last among the keyed settings, so one that reuses an
        // earlier key, such as the proxy key, replaces that value.
        if (context.getExecutorId() != null) {
            for (Map.Entry<String, String> entry : context.getExecutorId().entrySet()) {
                capabilities.setCapability(entry.getKey(), entry.getValue());
            }
        }
        // This match is case-sensitive; names from BrowserFactory are already lowercase for
        // chrome.
        if ("chrome".equals(browserName) && context.isStartInPrivate()) {
            ChromeOptions options = new ChromeOptions();
            options.addArguments(CHROME_ARGS_INCOGNITO);
            capabilities.setCapability(ChromeOptions.CAPABILITY, options);
        }
        return capabilities;
    }

    @Override
    public DesiredCapabilities addExtraCapabilities(CapabilityContext context) {
        // A null custom map gives an empty capability set, never null.
        return context.getCustomCapabilities() == null
                ? new DesiredCapabilities()
                : new DesiredCapabilities(context.getCustomCapabilities());
    }

    private DesiredCapabilities initialCapabilities() {
        // Matching is exact, so a case variant such as "Firefox" falls to the chrome default.
        switch (browserName) {
            case "firefox":
                return DesiredCapabilities.firefox();
            case "internet explorer":
                return DesiredCapabilities.internetExplorer();
            case "MicrosoftEdge":
                return DesiredCapabilities.edge();
            default:
                return DesiredCapabilities.chrome();
        }
    }

    private Proxy buildSeleniumProxy(ProxyContext proxyContext) {
        // Both conditions must hold to skip the proxy: a host with port 0, or an empty host with
        // port 3128, still yields one.
        if (proxyContext == null || ("".equals(proxyContext.getHost()) && proxyContext.getPort() <= 0)) {
            return null;
        }
        // One host:port string is used for SOCKS, HTTP, FTP and SSL alike.
        String hostPort = proxyContext.getHost() + ":" + proxyContext.getPort();
        // Selenium 2.53's Proxy has no SOCKS version, which chromedriver needs beside a SOCKS proxy; SOCKS 5 is
        // the one that takes a username and password.
        Proxy proxy = new Proxy() {
            public int getSocksVersion() {
                return 5;
            }
        }.setSocksProxy(hostPort).setHttpProxy(hostPort).setFtpProxy(hostPort).setSslProxy(hostPort);
        // Credentials are sent only when both are non-blank, and only as SOCKS username and
        // password.
        if (StringUtils.isNotBlank(proxyContext.getUsername()) && StringUtils.isNotBlank(proxyContext.getPassword())) {
            proxy.setSocksUsername(proxyContext.getUsername());
            proxy.setSocksPassword(proxyContext.getPassword());
        }
        return proxy;
    }
}
