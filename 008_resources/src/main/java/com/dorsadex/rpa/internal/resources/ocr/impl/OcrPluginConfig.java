/*
 * Immutable holder for two polling settings, both in seconds: the overall wait for an OCR task and
 * the sleep between status checks. They match the last two parameters of OcrClient.waitCompletion.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

public class OcrPluginConfig {
    private final int completionPollingTimeoutSeconds;
    private final int completionPollingIntervalSeconds;

    public OcrPluginConfig(int completionPollingTimeoutSeconds, int completionPollingIntervalSeconds) {
        this.completionPollingTimeoutSeconds = completionPollingTimeoutSeconds;
        this.completionPollingIntervalSeconds = completionPollingIntervalSeconds;
    }

    public int getCompletionPollingTimeoutSeconds() {
        return completionPollingTimeoutSeconds;
    }

    public int getCompletionPollingIntervalSeconds() {
        return completionPollingIntervalSeconds;
    }
}
