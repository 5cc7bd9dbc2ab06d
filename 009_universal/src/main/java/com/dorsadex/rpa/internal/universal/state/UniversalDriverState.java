/*
 * Keeps one desktop driver and a map of web drivers keyed by browser type, and decides which of
 * them is current for each automation step. While auto-detection is on, the switchToDriverBy
 * methods pick desktop or web from a URL, selector, window name or script type. When web is
 * picked, the driver for the last used browser is created on demand through DriverFactory.
 * switchDriver fixes the choice and turns auto-detection off until switchToPreviousDriver. Option
 * and timeout changes go to the shared OptionValues and to the live drivers, and quit shuts every
 * driver down and clears all references.
 */
package com.dorsadex.rpa.internal.universal.state;

import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.script.ArgumentProcessor;
import com.dorsadex.rpa.internal.script.ScriptType;
import com.dorsadex.rpa.internal.universal.factory.DriverFactory;
import com.dorsadex.rpa.internal.universal.selector.DriverSelector;
import com.dorsadex.rpa.internal.universal.util.logs.backup.SeleniumWebDriverLogArchiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.validator.routines.UrlValidator;
import org.openqa.selenium.By;
import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.remote.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniversalDriverState implements NavigationState, OptionState, TimeoutState {

  private static final Logger LOGGER = LoggerFactory.getLogger(UniversalDriverState.class);
  private static final String ARCHIVE_WEBDRIVER_LOGS_PROPERTY = "rpa.archive.log.webdriver";

  private final DriverFactory driverFactory;
  private final DriverSelector driverSelector;

  private WebDriver currentDriver;
  private WebDriver previousDriver;
  private String currentWebBrowser;
  private WebDriver desktopDriver;
  /**
   * Holds at most one driver per browser type and is filled lazily by createWebDriverIfNotExists.
   */
  private final Map<String, WebDriver> webDrivers = new HashMap<>();
  private final OptionValues optionValues;
  /**
   * Set false by switchDriver and back to true by switchToPreviousDriver; while it is false, every
   * switchToDriverBy method returns the current driver unchanged.
   */
  private boolean enableDriverAutoDetection = true;

  public UniversalDriverState(WebDriver desktopDriver, DriverFactory driverFactory, DriverSelector driverSelector,
      OptionValues optionValues) {
    this.driverFactory = driverFactory;
    this.driverSelector = driverSelector;
    this.desktopDriver = desktopDriver;
    this.currentDriver = desktopDriver;
    // Until a web browser is explicitly chosen, automatic detection opens Chrome.
    this.currentWebBrowser = getDefaultBrowser();
    this.optionValues = optionValues;
  }

  private String getDefaultBrowser() {
    return Browser.CHROME.browserName();
  }

  @Override
  public WebDriver switchToDriverByUrl(String url) {
    if (!enableDriverAutoDetection) {
      return currentDriver;
    }
    // UrlValidator's default setup accepts http, https and ftp URLs; anything else, such as a file
    // path, selects the desktop driver.
    if (new UrlValidator().isValid(url)) {
      createWebDriverIfNotExists(currentWebBrowser);
      return switchToWebDriver(currentWebBrowser);
    } else {
      return switchToDesktopDriver();
    }
  }

  @Override
  public WebDriver switchToDriverBySelector(By by) {
    if (!enableDriverAutoDetection) {
      return currentDriver;
    }
    // For example, By.xpath("//div") prints as "By.xpath: //div" and parses to "//div", which is
    // not wrapped in brackets, so UniversalDriverSelector sends it to a web driver.
    String selector = parse(by);
    if (driverSelector.isDesktopSelector(selector)) {
      return switchToDesktopDriver();
    } else {
      createWebDriverIfNotExists(currentWebBrowser);
      return switchToWebDriver(currentWebBrowser);
    }
  }

  @Override
  public WebDriver switchToDriverByWindow(String titleOrDescriptor) {
    if (!enableDriverAutoDetection) {
      return currentDriver;
    }
    if (driverSelector.isDesktopSelector(titleOrDescriptor)) {
      return switchToDesktopDriver();
    } else {
      createWebDriverIfNotExists(currentWebBrowser);
      return switchToWebDriver(currentWebBrowser);
    }
  }

  @Override
  public WebDriver switchToDriverByScriptArgs(Object[] args) {
    if (!enableDriverAutoDetection) {
      return currentDriver;
    }
    ScriptType scriptType = new ArgumentProcessor().getScriptType(args);
    // Other script types leave the current driver as it is; the return after the branches covers
    // all three outcomes.
    if (ScriptType.GROOVY == scriptType || ScriptType.AUTOIT == scriptType) {
      switchToDesktopDriver();
    } else if (ScriptType.JAVA_SCRIPT == scriptType) {
      createWebDriverIfNotExists(currentWebBrowser);
      switchToWebDriver(currentWebBrowser);
    }
    return currentDriver;
  }

  @Override
  public WebDriver switchToDesktopDriver() {
    // Records the current driver even if it is already the desktop one.
    previousDriver = currentDriver;
    currentDriver = desktopDriver;
    return currentDriver;
  }

  @Override
  public WebDriver createWebDriverIfNotExists(String browserType) {
    // HashMap.computeIfAbsent stores nothing if the factory throws, so a failed creation is tried
    // again on the next request.
    return webDrivers.computeIfAbsent(browserType, key -> driverFactory.createDriver(key, optionValues));
  }

  @Override
  public WebDriver switchToWebDriver(String browserType) {
    // Set before the lookup, so a failed switch still overwrites previousDriver with the current
    // driver.
    previousDriver = currentDriver;
    WebDriver driver = webDrivers.get(browserType);
    if (driver == null) {
      throw new IllegalStateException("Web driver has not been started yet. Please open a web page before.");
    }
    // Remembering the browser type makes later automatic switches reuse this browser instead of
    // the default one.
    currentWebBrowser = browserType;
    currentDriver = driver;
    return driver;
  }

  @Override
  public void switchDriver(String driver) {
    enableDriverAutoDetection = false;
    if (WFBrowser.DESKTOP.is(driver)) {
      switchToDesktopDriver();
    } else {
      createWebDriverIfNotExists(driver);
      switchToWebDriver(driver);
    }
  }

  @Override
  public void switchToPreviousDriver() {
    enableDriverAutoDetection = true;
    // Goes back only one step: previousDriver is kept, so a second call changes nothing, and
    // currentWebBrowser is not restored.
    currentDriver = previousDriver;
  }

  @Override
  public WebDriver getCurrentDriver() {
    return currentDriver;
  }

  @Override
  public void quit() {
    // The desktop driver comes first. Each driver, desktop included, gets a two-second pause after
    // its windows are closed, and driver.quit runs in finally even when closing fails.
    getAllDrivers().forEach(driver -> {
      try {
        closeAllWindowsForWeb(driver);
        TimeUnit.SECONDS.sleep(2);
      } catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
        LOGGER.warn("Thread was interrupted while sleeping: {}", ie.getMessage(), ie);
      } catch (Exception e) {
        LOGGER.warn("Exception while closing browser: {}", e.getMessage(), e);
      } finally {
        LOGGER.info("Stopping the service {} ", driver.getClass().getSimpleName());
        driver.quit();
      }
    });
    clearDrivers();
    archiveWebdriverLogs();
  }

  private void archiveWebdriverLogs() {
    if (Boolean.parseBoolean(System.getProperty(ARCHIVE_WEBDRIVER_LOGS_PROPERTY))) {
      // archive driver logs
      boolean logsArchived = new SeleniumWebDriverLogArchiver().archiveLogs();
      LOGGER.info("Webdriver logs archived:  {}", logsArchived);
    }
  }

  private void closeAllWindowsForWeb(org.openqa.selenium.WebDriver driver) {
    // Desktop drivers are told apart by the browser name in their capabilities; only the others
    // have their windows closed one by one.
    String browser = ((HasCapabilities) driver).getCapabilities().getBrowserName();
    if (!WFBrowser.DESKTOP.is(browser)) {
      Set<String> handles = driver.getWindowHandles();
      for (String handle : handles) {
        driver.switchTo().window(handle);
        driver.close();
      }
    }
  }

  private List<org.openqa.selenium.WebDriver> getAllDrivers() {
    List<org.openqa.selenium.WebDriver> driverList = new ArrayList<>(webDrivers.values());
    if (desktopDriver != null) {
      driverList.add(0, desktopDriver);
    }
    return driverList;
  }

  /**
   * A By whose toString has no ": " makes index 1 throw ArrayIndexOutOfBoundsException.
   */
  private String parse(By by) {
    // takes the selector value after the "By.xxx: " prefix
    return by.toString().split(": ", 2)[1];
  }

  @Override
  public void setCustomOption(String optionName, String optionValue) {
    // Stored so that desktop drivers created later get it from the factory, and applied at once to
    // the live desktop driver.
    this.optionValues.getOptions().put(optionName, optionValue);
    desktopDriver.manage().set(optionName, optionValue);
  }

  @Override
  public String getCustomOption(String optionName) {
    // A stored value wins; otherwise the desktop driver's own value is returned. Because orElse
    // evaluates its argument first, the desktop lookup runs either way.
    return Optional.ofNullable(optionValues.getOptions().get(optionName))
        .orElse(desktopDriver.manage().get(optionName));
  }

  @Override
  public WebDriver.Options currentOptions() {
    return currentDriver.manage();
  }

  @Override
  public void implicitlyWait(Duration duration) {
    // Stores the value first and then applies it to every live driver, desktop included; drivers
    // created later take the stored value from the factory.
    optionValues.setImplicitlyWaitTimeout(duration);
    getAllDrivers().forEach(driver -> driver.manage().timeouts().implicitlyWait(duration));
  }

  @Override
  public void setScriptTimeout(Duration duration) {
    optionValues.setScriptTimeout(duration);
    getAllDrivers().forEach(driver -> driver.manage().timeouts().scriptTimeout(duration));
  }

  @Override
  public void pageLoadTimeout(Duration duration) {
    optionValues.setWindowLoadTimeout(duration);
    getAllDrivers().forEach(driver -> driver.manage().timeouts().pageLoadTimeout(duration));
  }

  private void clearDrivers() {
    webDrivers.clear();
    desktopDriver = null;
    currentDriver = null;
    previousDriver = null;
    currentWebBrowser = null;
  }

}
