package com.dorsadex.rpa.internal.util;

import java.util.Map;

import org.openqa.selenium.Capabilities;

/**
 * Names of extra capabilities, plus a helper to read a capability as a map.
 */
public class ExtraCapabilities {
    /**
     * if true - the browser is maximized after opening it
     */
    public static final String MAXIMIZE_ON_STARTUP = "maximize.on.startup";
    /**
     * Options forwarded to AutoIt
     */
    public static final String AUTOIT_OPTIONS = "extra.autoit.options";
    /**
     * Specifies Desktop options for DesktopDriver
     */
    public static final String DESKTOP_OPTIONS = "desktopOptions";
    /**
     * Capabilities of the parent browser
     */
    public static final String PARENT_BROWSER_CAPABILITIES = "extra.parent.browser.capabilities";
    /**
     * Address of original browser driver
     */
    public static final String REMOTE_BROWSER_DRIVER_ADDRESS = "extra.remote.browser.driver.address";
    /**
     * If set to true - images are not loaded from a page
     */
    public static final String BLOCK_IMAGES = "extra.block.images";
    public static final String CAPABILITIES_CONTEXT = "extra.capabilities.context";
    /**
     * Window handles
     */
    public static final String WINDOWS_HANDLERS = "extra.windows.handles";
    //Extra capabilities for service


    public static final String EXECUTOR_ID_HOST_NAME = "host.name";
    public static final String EXECUTOR_ID_CONTEXT_PATH = "context.path";

    public static final String EXECUTOR_ID_RUN_UUID = "run.uuid";
    public static final String EXECUTOR_ID_RUN_NAME = "run.name";
    public static final String EXECUTOR_ID_TASK_NAME = "task.name";
    public static final String EXECUTOR_ID_TASK_UUID = "task.uuid";
    public static final String EXECUTOR_ID_RUN_URL = "run.url";
    public static final String EXECUTOR_ID_DEFAULT_CONTEXT_PATH = "mturk-web";

    //ARGS
    public static final String CHROME_ARGS = "args";
    public static final String CHROME_ARGS_INCOGNITO = "-incognito";
    public static final String CHROME_ARGS_LOAD_EXTENSIONS = "load-extension";

    public static final String EXECUTOR_ID_RUN_AUTHOR_FULL_NAME = "run.author.fullname";
    public static final String EXECUTOR_ID_RUN_AUTHOR_EMAIL = "run.author.email";

    /**
     * Holds only constants and static helpers and is never instantiated.
     */
    private ExtraCapabilities() {
    }

    /**
     * A String capability is parsed as a JSON object and a Map is returned as it is. A missing
     * capability or any other type gives null.
     */
    public static Map<String, Object> getCapabilityAsMap(Capabilities capabilities, String key) {
        Object capability = capabilities.getCapability(key);

        if (capability instanceof String) {
            try {
                return GsonUtils.GSON.fromJson((String) capability, GsonUtils.TYPE_MAP_STRING_OBJECT);
            } catch (Exception ignore) {
                // A parse failure is rethrown with the key and the raw value, so a bad capability
                // fails loudly instead of reading as absent.
                throw new RuntimeException("Can't parse capability '" + key + "' as JSON: " + capability);
            }
        } else if (capability instanceof Map) {
            return (Map<String, Object>) capability;
        }

        return null;
    }
}
