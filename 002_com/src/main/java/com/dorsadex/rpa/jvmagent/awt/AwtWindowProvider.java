package com.dorsadex.rpa.jvmagent.awt;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;

import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

/**
 * The class was designed to fetch all windows from the AppContext(s).
 */
public final class AwtWindowProvider {

    private static final Logger logger = LoggerFactory.getLogger();

    /**
     * Returns all visible Window(s).
     *
     * @return list of windows from the AppContext.
     */
    public List<Window> getVisibleWindows() {
        // Only windows that have a native peer and are visible are kept; hidden and disposed
        // windows are skipped.
        logger.trace("Fetching visible windows.");
        // A thread with no AppContext gets a new one before the window list is read.
        createNewAppContext();
        List<Window> visibleWindows = new ArrayList<>();
        for (Window window : getAllWindows()) {
            if (window.isDisplayable() && window.isVisible()) {
                visibleWindows.add(window);
            }
        }
        logger.debug("Fetched visible windows size: {}.", visibleWindows.size());
        return visibleWindows;
    }

    private void createNewAppContext() {
        if (AppContext.getAppContext() == null) {
            logger.info("AppContext is NULL, creating a new context.");
            SunToolkit.createNewAppContext();
        }
    }

    /**
     * Reflection call to the internal API to get Window list from the all AppContext(s).
     * <p>
     * It could be changed in the future.
     *
     * @return list of windows from the AppContext.
     */
    @SuppressWarnings("unchecked")
    private List<Window> getAllWindows() {
        try {
            // Window.getAllWindows is a private static method, so setAccessible is required and
            // the receiver passed to invoke is ignored. Any failure, including access denied by
            // the module system, becomes IllegalStateException. The unchecked cast assumes the
            // method returns a list of windows.
            Method getAllWindowsMethod = Window.class.getDeclaredMethod("getAllWindows");
            getAllWindowsMethod.setAccessible(true);
            return (List) getAllWindowsMethod.invoke(Window.class);
        } catch (Exception ex) {
            throw new IllegalStateException("Unable to get windows list.", ex);
        }
    }
}
