/*
 * Produces a meta-id string; every shown implementation returns a JSON object of string keys to
 * string values.
 */
package com.dorsadex.rpa.jvmagent.meta;

public interface MetaIdGenerator {
    String generate();
}
