package com.dorsadex.rpa.jvmagent.util.function;

/**
 * Represents a supplier of results.
 *
 * @param <T> the type of results supplied by this producer
 * @see java.util.function.Supplier
 */
public interface Producer<T> {

    /**
     * Gets a result.
     *
     * @return a result
     */
    T get();
}
