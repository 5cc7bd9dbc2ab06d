package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.Assert;

/**
 * Provides maximum safe functional invocation result:<br>
 * If exception occurs in function you will get exception message into logs and the caller will continue work.<br>
 * Start safe function invocation here: {@link #of(Runnable)}<br>
 * Base method is: {@link #invoke()}
 */
public final class SafeInvoker {

    private static final Logger logger = LoggerFactory.getLogger();

    private final Runnable function;

    /**
     * Package-private, so instances are created through of().
     */
    SafeInvoker(Runnable function) {
        this.function = Assert.notNull(function);
    }

    /**
     * Only Exception is caught, so Errors still propagate. Failures are logged at warn level and
     * then dropped.
     */
    public void invoke() {
        try {
            function.run();
        } catch (Exception e) {
            logger.warn("Exception on function invocation: {}.", e.getMessage(), e);
        }
    }

    public static SafeInvoker of(Runnable function) {
        return new SafeInvoker(function);
    }
}
