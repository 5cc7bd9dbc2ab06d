/*
 * Selects production behaviour or a debug mode that also dumps per-document features.
 */
package com.dorsadex.nlp.uima.api.execution;

/**
 * Execution profile, read from the system property "executionProfile". DEBUG also dumps the
 * features of each document.
 */
public enum ExecutionProfile {
    PRODUCTION,
    DEBUG
}
