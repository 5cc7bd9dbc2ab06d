package com.dorsadex.rpa.jvmagent.awt;

import com.dorsadex.rpa.jvmagent.util.Assert;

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
            // The peer class exists only in the Windows AWT toolkit. It is looked up reflectively,
            // so other platforms fail at run time with IllegalStateException rather than at class
            // loading.
            Class<?> wComponentPeerClass = Class.forName("sun.awt.windows.WComponentPeer");
            Method getHWndMethod = wComponentPeerClass.getMethod("getHWnd");
            // A window with no peer passes a null target to the instance method. The resulting
            // NullPointerException is not caught here.
            return (long) getHWndMethod.invoke(window.getPeer());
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
