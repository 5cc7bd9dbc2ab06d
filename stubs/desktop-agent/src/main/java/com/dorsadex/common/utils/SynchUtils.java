// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the desktop agent's focus lock (imported by the scripts 003_com sends): runs the task under
 * one global lock so that screen work of two scripts never interleaves.
 */
public final class SynchUtils {

    private static final ReentrantLock FOCUS_LOCK = new ReentrantLock();

    private SynchUtils() {
    }

    public static <T> T withFocusLock(Callable<T> callable, boolean flag) throws Exception {
        FOCUS_LOCK.lock();
        try {
            return callable.call();
        } finally {
            FOCUS_LOCK.unlock();
        }
    }
}
