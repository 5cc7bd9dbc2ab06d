/*
 * Creates browser and desktop drivers through Selenide's WebDriverFactory, using a capability
 * context that the constructor parses from JSON held in a capability. The public createDriver
 * reads the auto-update flag from a system property and hands off to a recursive private
 * createDriver, which owns the retries and the driver-update fallback. It then configures the
 * result: desktop drivers get the stored custom options, other drivers may be maximized, and every
 * driver gets the timeouts from OptionValues. The parsed context is shared by every call and
 * supplies the Selenide configuration, the proxy settings and the maximize flag.
 */
package com.dorsadex.rpa.internal.universal.factory;

import com.codeborne.selenide.WebDriverRunner;
import com.codeborne.selenide.webdriver.WebDriverFactory;
import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.browser.Browser;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.dorsadex.rpa.internal.browser.context.ProxyContext;
import com.dorsadex.rpa.internal.browser.factory.BrowserFactory;
import com.dorsadex.rpa.internal.universal.state.OptionValues;
import com.dorsadex.rpa.internal.util.GsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.SessionNotCreatedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniversalDriverFactory implements DriverFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(UniversalDriverFactory.class);

  private static final String RPA_DRIVER_AUTO_UPDATE = "rpa.driver.auto-update";
  private static final int CREATE_SESSION_RETRIES = 3;
  /**
   * Parsed once in the constructor and reused for every driver this factory builds.
   */
  private final CapabilityContext context;
  private final WebDriverFactory driverFactory;

  /**
   * The capability value is cast to String and parsed with Gson, so it must hold the context as
   * JSON text.
   */
  public UniversalDriverFactory(Capabilities capabilities) {
    this.context = GsonUtils.GSON.fromJson((String) capabilities.getCapability("extra.capabilities.context"),
        CapabilityContext.class);
    this.driverFactory = new WebDriverFactory();
  }

  /**
   * Initializes new web driver instance.
   *
   * @param browserType browserType into WFBrowser enum.
   * @param optionValues options necessary for driver creation.
   * @return Browser web driver instance.
   */
  @Override
  public WebDriver createDriver(String browserType, OptionValues optionValues) {
    // Boolean.parseBoolean yields false for an absent property, so the driver is updated on a
    // version mismatch only when the property is set to true.
    final WebDriver driver = createDriver(browserType, Boolean.parseBoolean(System.getProperty(RPA_DRIVER_AUTO_UPDATE)),
        CREATE_SESSION_RETRIES);
    if (WFBrowser.DESKTOP.is(browserType)) {
      configureDesktopDriver(driver, optionValues);
    } else {
      configureWebDriver(driver);
    }
    // Timeouts are applied after either branch, so desktop and web drivers both receive them.
    configureTimeouts(driver, optionValues);
    return driver;
  }

  /**
   * Retries recurse instead of looping. With retries at 3, a plain session failure allows the
   * first try plus three more, with retries counting 3, 2, 1, 0, and the call at 0 rethrows. The
   * update fallback recurses with updateDriverOnFail false and retries unchanged, so the driver is
   * updated at most once per public call.
   */
  private WebDriver createDriver(String browserType, boolean updateDriverOnFail, int retries) {
    Browser browser = BrowserFactory.getBrowser(browserType);
    try {
      // Runs before every attempt, including each recursive retry.
      browser.cleanUpDrivers();
      WebDriver driver = (WebDriver) driverFactory.createWebDriver(browser.getSelenideConfig(context), buildSeleniumProxy(
          context.getProxyContext()), null);
      // Makes Selenide's static API act on the new driver.
      WebDriverRunner.setWebDriver(driver);
      return driver;
    } catch (SessionNotCreatedException e) {
      String message = e.getMessage();
      // Only a message containing this phrase counts as a browser and driver version mismatch; a
      // null message falls through to the retry path.
      boolean isBrowserMismatch = message != null && message.contains("Current browser version is");
      if (isBrowserMismatch) {
        if (updateDriverOnFail) {
          long start = System.currentTimeMillis();
          LOGGER.warn("Current browser version is not compatible with WebDriver! Trying to automatically update.");
          browser.activateSeleniumDriverAutoUpdate();
          LOGGER.warn("Time taken to update driver = {}", System.currentTimeMillis() - start);
          // recursive call for 2nd creating the web driver
          return createDriver(browserType, false, retries);
        } else {
          LOGGER.error("Driver auto-update is disabled or update attempt was not successful!");
          throw e;
        }
      }
      LOGGER.warn("SessionNotCreatedException exception happened during attempt to create session. {}", e.getMessage());
      if (retries > 0) {
        LOGGER.warn("Trying to re-create session. Attempts left {}", --retries);
        return createDriver(browserType, updateDriverOnFail, retries);
      } else {
        LOGGER.warn("Can not create session after {} attempts.", CREATE_SESSION_RETRIES);
        browser.cleanUpDrivers();
        throw e;
      }
    } catch (Exception e) {
      String errorMessage = String.format("WebDriver session has not been created with capabilities context: %s",
          context.toJson());
      browser.cleanUpDrivers();
      throw new IllegalStateException(errorMessage, e);
    }
  }

  /*
   * Returns Selenium {@link Proxy} object configured by data from
   * {@link ProxyContext}.
   */
  private Proxy buildSeleniumProxy(ProxyContext proxyContext) {
    // non-proxy case
    if (proxyContext == null || ("".equals(proxyContext.getHost()) && proxyContext.getPort() <= 0)) {
      return null;
    }
    // One address serves all four proxy types. For example, host "proxy" and port 8080 give
    // "proxy:8080". SOCKS 5 is the version that takes a username and password.
    String hostPort = proxyContext.getHost() + ":" + proxyContext.getPort();
    Proxy proxy = new Proxy().setSocksProxy(hostPort).setSocksVersion(5).setHttpProxy(hostPort).setFtpProxy(hostPort).setSslProxy(hostPort);
    if (StringUtils.isNotBlank(proxyContext.getUsername()) && StringUtils.isNotBlank(proxyContext.getPassword())) {
      proxy.setSocksUsername(proxyContext.getUsername());
      proxy.setSocksPassword(proxyContext.getPassword());
    }
    return proxy;
  }

  private void configureDesktopDriver(WebDriver driver, OptionValues optionValues) {
    // Only the desktop branch receives the custom options; web drivers never get them here.
    optionValues.getOptions().forEach((key, value) -> driver.manage().set(key, value));
  }

  private void configureWebDriver(WebDriver driver) {
    if (context.isMaximizeOnStartup()) {
      driver.manage().window().maximize();
    }
  }

  private void configureTimeouts(WebDriver driver, OptionValues optionValues) {
    // Defaults from OptionValues are 5000 ms, 5000 ms and 30 s unless changed.
    driver.manage().timeouts().implicitlyWait(optionValues.getImplicitlyWaitTimeout());
    driver.manage().timeouts().pageLoadTimeout(optionValues.getWindowLoadTimeout());
    driver.manage().timeouts().scriptTimeout(optionValues.getScriptTimeout());
  }
}
