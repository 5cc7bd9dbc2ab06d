/*
 * Maps the task status labels used in OCR service responses to constants. Two groupings split the
 * failed statuses from the unfinished ones. Completed is in neither group.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum OcrStatus {
    SUBMITTED("Submitted"),
    QUEUED("Queued"),
    SCHEDULED("Scheduled"),
    IN_PROGRESS("InProgress"),
    COMPLETED("Completed"),
    PROCESSING_FAILED("ProcessingFailed"),
    DELETED("Deleted"),
    CANCELLED("Cancelled");

    public static final List<OcrStatus> FAILED_STATUSES =
            List.of(CANCELLED, DELETED, PROCESSING_FAILED);

    public static final List<OcrStatus> INCOMPLETE_STATUSES =
            List.of(SUBMITTED, QUEUED, SCHEDULED, IN_PROGRESS);

    /**
     * The lookup by label is built once. getByStatus returns null for an unknown label.
     */
    private static Map<String, OcrStatus> byStatus = Arrays.stream(values())
            .collect(Collectors.toMap(OcrStatus::getStatus, Function.identity()));

    String status;

    OcrStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public static OcrStatus getByStatus(String status) {
        return byStatus.get(status);
    }

    public boolean is(String status) {
        // The match is exact and case-sensitive, and a null argument gives false.
        return this.status.equals(status);
    }

    @Override
    public String toString() {
        return status;
    }
}
