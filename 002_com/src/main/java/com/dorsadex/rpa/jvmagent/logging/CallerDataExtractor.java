/*
 * Builds a CallerData record for a log call from a thread's id and name and one stack frame chosen
 * from a Throwable's trace. The no-argument form uses the current thread and a Throwable created
 * right then, so the stack it reads is the one at the moment the extractor is made.
 */
package com.dorsadex.rpa.jvmagent.logging;

import java.util.Collections;
import java.util.List;

final class CallerDataExtractor {

    private static final List<String> DEFAULT_EXCLUDE_PACKAGES = Collections.singletonList(CallerDataExtractor.class.getPackage().getName());

    private final Thread thread;
    private final Throwable throwable;
    private final List<String> excludePackages;

    CallerDataExtractor() {
        this(Thread.currentThread(), new Throwable(), DEFAULT_EXCLUDE_PACKAGES);
    }

    CallerDataExtractor(Thread thread, Throwable throwable, List<String> excludePackages) {
        this.excludePackages = excludePackages;
        this.thread = thread;
        this.throwable = throwable;
    }

    CallerData extract() {
        CallerData data = new CallerData();
        if (thread != null) {
            data.setThreadId(thread.getId());
            data.setThreadName(thread.getName());
        }

        if (throwable != null) {
            final StackTraceElement[] st = throwable.getStackTrace();
            final StackTraceElement ste = extractFirstStackTraceElement(st, this.excludePackages);
            data.setStackTraceElement(ste);
        }
        return data;
    }

    static StackTraceElement extractFirstStackTraceElement(StackTraceElement[] st, List<String> excludePackages) {
        if (st == null || st.length == 0) {
            return null;
        }

        // With no exclude list, or an empty one, the top frame is used unfiltered.
        if (excludePackages == null || excludePackages.isEmpty()) {
            return st[0];
        }

        // Each frame is returned as soon as its class name fails to start with one of the
        // prefixes; with the default prefix of this package, logger, message and extractor frames
        // are skipped, so the frame of the code that logged is chosen, and null if every frame
        // matches.
        for (StackTraceElement ste : st) {
            final String className = ste.getClassName();
            for (String excludePackage : excludePackages) {
                if (!className.startsWith(excludePackage)) {
                    return ste;
                }
            }
        }
        return null;
    }
}
