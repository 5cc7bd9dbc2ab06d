package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

/**
 * Provides maximum safe values for your readers:<br>
 * If exception occurs in producer you will have default value that you set.<br>
 * Start your returned value here: {@link SafeReader#of(Producer) SafeReader.of(Producer)}<br>
 * Base methods are: {@link SafeReader#orElse(Object) orElse(T)} and {@link SafeReader#empty()}
 */
public final class SafeReader<T> {

    private static final Logger logger = LoggerFactory.getLogger();

    private final Producer<T> producer;

    SafeReader(Producer<T> producer) {
        this.producer = producer;
    }

    private SafeReader() {
        this(null);
    }

    /**
     * Safely return your result as {@link Producer} or return your default value if fails
     */
    public T orElse(T defaultValue) {
        // The producer runs again on each call and nothing is cached. A producer result of null is
        // returned as null, not replaced by the default. Only Exception falls back to the default,
        // and Errors propagate.
        try {
            return producer == null ? defaultValue : producer.get();
        } catch (Exception e) {
            logger.debug("Exception on producer invocation: {}. Default value {} will be return.",
                    e.getMessage(), defaultValue, e);
            return defaultValue;
        }
    }

    public T orElseNull() {
        return orElse(null);
    }

    public static <T> SafeReader<T> of(Producer<T> producer) {
        return new SafeReader<>(producer);
    }

    /**
     * This has a null producer, so orElse always returns the given default without logging.
     */
    public static <T> SafeReader<T> empty() {
        return new SafeReader<>();
    }
}
