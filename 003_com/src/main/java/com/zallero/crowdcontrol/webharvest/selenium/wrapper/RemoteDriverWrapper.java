/*
 * Extends Selenium's RemoteWebDriver with the project's Driver interface. It copies the Selenium
 * session id onto the DriverInfo it is given, keeps a DriverTimeStatistic and a stored innerHtml
 * string, and passes all window switching to a WindowNavigator bound to itself. switchTo() wraps
 * Selenium's locator in Driver.TargetLocator. quit() first closes every open window when the
 * driver type is Internet Explorer, then ends the remote session.
 */
package com.zallero.crowdcontrol.webharvest.selenium.wrapper;

import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.dorsadex.rpa.driver.Driver;
import com.dorsadex.rpa.driver.WindowNavigator;

import java.net.URL;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDriverWrapper extends RemoteWebDriver implements Driver {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteDriverWrapper.class);


    private String innerHtml;
    private DriverInfo driverInfo;

    private final DriverTimeStatistic timeStatistic;
    /**
     * Field initialisers run after the superclass constructor, so in the URL constructor the
     * navigator is bound to a driver whose session already exists.
     */
    private WindowNavigator windowNavigator = new WindowNavigator(this);

    /**
     * Uses RemoteWebDriver's no-argument constructor and a fresh DriverTimeStatistic; the session
     * id is copied only if one is already present.
     */
    public RemoteDriverWrapper(DriverInfo driverInfo) {
        if (driverInfo != null && getSessionId() != null) {
            driverInfo.setSeleniumSessionId(getSessionId().toString());
        }

        this.driverInfo = driverInfo;
        this.timeStatistic = new DriverTimeStatistic();
    }

    public RemoteDriverWrapper(URL url, DesiredCapabilities capabilities, DriverInfo driverInfo, DriverTimeStatistic timeStatistic) {
        // Starting the session comes first, so getSessionId() below can have a value to copy into
        // driverInfo.
        super(url, capabilities);
        if (driverInfo != null && getSessionId() != null) {
            driverInfo.setSeleniumSessionId(getSessionId().toString());
        }

        this.driverInfo = driverInfo;
        this.timeStatistic = timeStatistic;
    }

    @Override
    public String getSource() {
        return getPageSource();
    }

    public DriverTimeStatistic getTimeStatistic() {
        return timeStatistic;
    }

    @Override
    public String getInnerHtml() {
        // Returns only what setInnerHtml stored; unlike getSource(), it does not read from the
        // browser.
        return innerHtml;
    }

    @Override
    public void setInnerHtml(String innerHtml) {
        this.innerHtml = innerHtml;
    }

    @Override
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    @Override
    public Driver.TargetLocator switchTo() {
        return Driver.TargetLocator.of(super.switchTo());
    }

    @Override
    public String switchToRootWindow() {
        return windowNavigator.switchToRootWindow();
    }

    @Override
    public String switchToLastWindow() {
        return windowNavigator.switchToLastWindow();
    }

    @Override
    public String switchToPrevWindow() {
        return windowNavigator.switchToPrevWindow();
    }

    @Override
    public String switchToNextWindow() {
        return windowNavigator.switchToNextWindow();
    }

    @Override
    public String openNewWindow() {
        return windowNavigator.openNewWindow();
    }

    @Override
    public String openLinkInNewWindow(By by) {
        return windowNavigator.openLinkInNewWindow(by);
    }
    
    /**
	 * Close opened Internet Explorer windows, then quit the driver
	 */
   @Override
	public void quit() {
  	    closeIEWindows();
  	    super.quit();
	}
   
   /**
	 * Close opened windows for internet explorer
	 */
	private void closeIEWindows() {
		// Only a DriverInfo whose type is internet explorer, in any letter case, triggers the
		// window cleanup; any other type, or a missing DriverInfo, goes straight to quit.
		if (getDriverInfo() != null && "internet explorer".equalsIgnoreCase(getDriverInfo().getType())) { 
			try
			{
				closeWindows(getWindowHandles());
				//wait for IE to finish closing the windows
				Thread.sleep(1000);
			}catch (Exception e) {
				// Errors are logged and swallowed so that quit() still ends the session.
				LOGGER.error("Exception to close opened windows : ", e);
			}
			
		}
	}
	
	/**
	 * Close windows by given window handles
	 * @param windows
	 * 		Window handles
	 */
	void closeWindows(Set<String> windows){
		for (String wnd : windows) {
			// Each handle must be selected before close(), which acts only on the current window.
			switchTo().window(wnd);
			close();
		} 
	}
	
   
}
