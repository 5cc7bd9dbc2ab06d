/*
 * Mutable bean that carries the start settings DefaultBrowser reads when it builds capabilities.
 * Booleans default to false, and every reference field starts null and means "not requested" when
 * left that way.
 */
package com.dorsadex.common.browser.context;

import java.util.Map;

/**
 * Mutable holder for browser start settings. Every reference field may be null.
 */
public class CapabilityContext {

    private String browserType;
    /**
     * DefaultBrowser applies this only for chrome, as an incognito argument.
     */
    private boolean startInPrivate;
    private boolean blockImages;
    private String nodeId;
    private boolean maximizeOnStartup;
    /**
     * Null leaves the capabilities without any proxy.
     */
    private ProxyContext proxyContext;
    /**
     * Copied as a whole into the extra capability set, separate from the common one.
     */
    private Map<String, Object> customCapabilities;
    /**
     * Each entry becomes its own top-level capability, string to string.
     */
    private Map<String, String> executorId;
    /**
     * Stored under one parent capabilities key as a single value.
     */
    private Map<String, Object> parentCapabilities;

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public boolean isStartInPrivate() {
        return startInPrivate;
    }

    public void setStartInPrivate(boolean startInPrivate) {
        this.startInPrivate = startInPrivate;
    }

    public boolean isBlockImages() {
        return blockImages;
    }

    public void setBlockImages(boolean blockImages) {
        this.blockImages = blockImages;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isMaximizeOnStartup() {
        return maximizeOnStartup;
    }

    public void setMaximizeOnStartup(boolean maximizeOnStartup) {
        this.maximizeOnStartup = maximizeOnStartup;
    }

    public ProxyContext getProxyContext() {
        return proxyContext;
    }

    public void setProxyContext(ProxyContext proxyContext) {
        this.proxyContext = proxyContext;
    }

    public Map<String, Object> getCustomCapabilities() {
        return customCapabilities;
    }

    /**
     * The map is stored as given, not copied, so later changes to it show up in what is built
     * afterwards.
     */
    public void setCustomCapabilities(Map<String, Object> customCapabilities) {
        this.customCapabilities = customCapabilities;
    }

    public Map<String, String> getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Map<String, String> executorId) {
        this.executorId = executorId;
    }

    public Map<String, Object> getParentCapabilities() {
        return parentCapabilities;
    }

    public void setParentCapabilities(Map<String, Object> parentCapabilities) {
        this.parentCapabilities = parentCapabilities;
    }
}
