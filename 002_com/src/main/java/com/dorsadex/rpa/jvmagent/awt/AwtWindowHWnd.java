package com.dorsadex.rpa.jvmagent.awt;

import com.dorsadex.rpa.jvmagent.util.Assert;

import sun.awt.AWTAccessor;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helps to get window handle using some reflection.
 */
public final class AwtWindowHWnd {

    private final Window window;

    public AwtWindowHWnd(Window window) {
        this.window = Assert.notNull(window);
    }

    public long get() {
        try {
            // The peer class exists only in the Windows AWT toolkit. Elsewhere the X11 toolkit's
            // XBaseWindow.getWindow gives the X11 window id; both are looked up reflectively.
            Method getHWndMethod;
            try {
                Class<?> wComponentPeerClass = Class.forName("sun.awt.windows.WComponentPeer");
                getHWndMethod = wComponentPeerClass.getMethod("getHWnd");
            } catch (ClassNotFoundException ex) {
                getHWndMethod = Class.forName("sun.awt.X11.XBaseWindow").getMethod("getWindow");
            }
            // A window with no peer passes a null target to the instance method. The resulting
            // NullPointerException is not caught here.
            return (long) getHWndMethod.invoke(AWTAccessor.getComponentAccessor().getPeer(window));
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("Unable to find 'sun.awt.windows.WComponentPeer' class.", ex);
        } catch (NoSuchMethodException ex) {
            throw new IllegalStateException("There is no 'WComponentPeer.getHWnd' method.", ex);
        } catch (InvocationTargetException ex) {
            throw new IllegalStateException("Unable to invoke 'WComponentPeer.getHWnd' method.", ex);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException("Unable to invoke 'WComponentPeer.getHWnd' method.", ex);
        }
    }
}
