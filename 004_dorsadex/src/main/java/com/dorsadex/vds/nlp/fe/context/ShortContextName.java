/*
 * Enumerates the prefixes used in context feature names; Context starts every chain with CTX.
 */
package com.dorsadex.vds.nlp.fe.context;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Prefixes of the context feature names.
 */
public enum ShortContextName {
    /** initial prefix of a context chain */
    CTX,
    /** n-gram */
    NG,
    /** skip-gram */
    SG,
    /** n-gram window */
    NGW,
    /** count */
    CNT;

    /**
     * Built from the constant names, so it holds "CTX", "NG", "SG", "NGW" and "CNT" and grows with
     * any new constant; it cannot be modified.
     */
    public static final Set<String> ALL_CONTEXT_FEATURE_NAME_PREFIXES = Collections.unmodifiableSet(
            Arrays.stream(values()).map(Enum::name).collect(Collectors.toSet()));
}
