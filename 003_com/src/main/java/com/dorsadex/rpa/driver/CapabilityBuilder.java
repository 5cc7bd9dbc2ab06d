/*
 * Collects browser settings through chained setters and turns them into Selenium
 * DesiredCapabilities. Each setter writes its value twice: into one shared CapabilityContext,
 * which is what build() hands to the browser, and into a plain field, which is what the getters
 * return. build() looks up a Browser by the stored browser type, asks it for common and extra
 * capabilities from the same context, and merges the two. Setters must be called before build(),
 * and calling a setter again overwrites the earlier value in both places.
 */
package com.dorsadex.rpa.driver;

import com.zallero.crowdcontrol.webharvest.util.ProxyInfo;
import com.dorsadex.common.browser.Browser;
import com.dorsadex.common.browser.context.CapabilityContext;
import com.dorsadex.common.browser.context.ProxyContext;
import com.dorsadex.common.browser.factory.BrowserFactory;

import java.util.Map;

import org.openqa.selenium.remote.DesiredCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapabilityBuilder {
	private static final Logger logger = LoggerFactory.getLogger(CapabilityBuilder.class);
	
	private String browserType;
	private boolean startInPrivate;
	private boolean blockImages;
	private String nodeId;
	private boolean maximizeOnStartup;
	private ProxyInfo proxyInfo;
	private Map<String, Object> customCapabilities;
	private Map<String, String> executorId;
	private Map<String, Object> parentCapabilities;
	/**
	 * Created once per builder and changed in place by every setter, so one builder's settings
	 * build up here until build() reads them.
	 */
	private CapabilityContext context = new CapabilityContext();

	public DesiredCapabilities build() {
		final Browser browser = BrowserFactory.getBrowser(browserType);
		final DesiredCapabilities commonCapabilities = browser.addCommonCapabilities(context);
		final DesiredCapabilities extraCapabilities = browser.addExtraCapabilities(context);
		// merge copies the extra capabilities over the common ones, so a key set by both ends up
		// with the value from addExtraCapabilities.
		return commonCapabilities.merge(extraCapabilities);
	}

	public CapabilityBuilder setBrowserType(String browserType) {
		this.context.setBrowserType(browserType);
		this.browserType = browserType;
		return this;
	}

	public CapabilityBuilder setStartInPrivate(boolean startInPrivate) {
		this.context.setStartInPrivate(startInPrivate);
		this.startInPrivate = startInPrivate;
		return this;
	}

	public CapabilityBuilder setBlockImages(boolean blockImages) {
		this.context.setBlockImages(blockImages);
		this.blockImages = blockImages;
		return this;
	}

	public CapabilityBuilder setNodeId(String nodeId) {
		this.context.setNodeId(nodeId);
		this.nodeId = nodeId;
		return this;
	}

	public CapabilityBuilder setCustomCapabilities(Map<String, Object> customCapabilities) {
		this.context.setCustomCapabilities(customCapabilities);
		this.customCapabilities = customCapabilities;
		return this;
	}

	public CapabilityBuilder setProxyInfo(ProxyInfo proxyInfo) {
		// The proxy is converted right away, so passing null replaces any earlier proxy context
		// with null, and getProxyInfo() then also returns null.
		this.context.setProxyContext(initializeProxyContext(proxyInfo));
		this.proxyInfo = proxyInfo;
		return this;
	}

	/**
	 * Returns null for null input; otherwise copies host, port, username and password into a new
	 * ProxyContext.
	 */
	private ProxyContext initializeProxyContext(ProxyInfo info) {
		ProxyContext proxyContext = null;
		if (info != null) {
			proxyContext = new ProxyContext(info.getHost(), info.getPort(), info.getUsername(), info.getPassword());
		}
		return proxyContext;
	}

	public CapabilityBuilder setExecutorId(Map<String, String> executorId) {
		this.context.setExecutorId(executorId);
		this.executorId = executorId;
		return this;
	}

	public CapabilityBuilder setParentCapabilities(Map<String, Object> parentCapabilities) {
		this.context.setParentCapabilities(parentCapabilities);
		this.parentCapabilities = parentCapabilities;
		return this;
	}

	public CapabilityBuilder setMaximizeOnStartup(boolean maximizeOnStartup) {
		this.context.setMaximizeOnStartup(maximizeOnStartup);
		this.maximizeOnStartup = maximizeOnStartup;
		return this;
	}

	public String getBrowserType() {
		return browserType;
	}

	public boolean isStartInPrivate() {
		return startInPrivate;
	}

	public boolean isBlockImages() {
		return blockImages;
	}

	public String getNodeId() {
		return nodeId;
	}

	public boolean isMaximizeOnStartup() {
		return maximizeOnStartup;
	}

	public ProxyInfo getProxyInfo() {
		return proxyInfo;
	}

	public Map<String, Object> getCustomCapabilities() {
		return customCapabilities;
	}

	public Map<String, String> getExecutorId() {
		return executorId;
	}

	public Map<String, Object> getParentCapabilities() {
		return parentCapabilities;
	}
}
