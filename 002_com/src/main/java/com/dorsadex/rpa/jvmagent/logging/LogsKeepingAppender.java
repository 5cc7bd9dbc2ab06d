/*
 * Bounded first-in first-out buffer that stores appended messages and hands them out in batches.
 * When it is full, appending drops the oldest message first: with capacity 3 holding A, B, C,
 * appending D leaves B, C, D.
 */
package com.dorsadex.rpa.jvmagent.logging;

import com.dorsadex.rpa.jvmagent.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class LogsKeepingAppender implements LogsKeeper, Appender {
    private final BlockingQueue<LogMessage> msgs;

    LogsKeepingAppender() {
        this(Integer.MAX_VALUE);
    }

    LogsKeepingAppender(int capacity) {
        msgs = new LinkedBlockingQueue<>(capacity);
    }

    @Override
    public synchronized void append(LogMessage msg) {
        Assert.notNull(msg, "Can't append NULL message");
        if (msgs.remainingCapacity() == 0) {
            msgs.poll();
        }
        msgs.add(msg);
    }

    @Override
    public List<LogMessage> retrieveMessages(long timeout) throws InterruptedException {
        // Blocks up to the timeout only for the first message, then drains whatever else is queued
        // without waiting; on timeout an empty list is returned.
        LogMessage first = msgs.poll(timeout, TimeUnit.MILLISECONDS);
        if (first != null) {
            List<LogMessage> result = new ArrayList<>(msgs.size() + 10);
            result.add(first);
            msgs.drainTo(result);
            return result;
        }
        return Collections.emptyList();
    }
}
