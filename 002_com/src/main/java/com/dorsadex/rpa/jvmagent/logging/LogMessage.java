/*
 * Immutable record of one log entry: its level, text, creation time in milliseconds and optional
 * caller data. The two-argument constructor captures caller data itself; level and text go through
 * Assert.notNull, while caller data may be null.
 */
package com.dorsadex.rpa.jvmagent.logging;

import com.dorsadex.rpa.jvmagent.util.Assert;

import java.io.Serializable;

public final class LogMessage implements Serializable {
    /**
     * Set when the object is built, before either constructor body runs.
     */
    private final long timestamp = System.currentTimeMillis();
    private final LogLevel level;
    private final String msg;
    private final CallerData callerData;

    public LogMessage(LogLevel level, String msg) {
        this(level, msg, new CallerDataExtractor().extract());
    }

    public LogMessage(LogLevel level, String msg, CallerData callerData) {
        this.level = Assert.notNull(level);
        this.msg = Assert.notNull(msg);
        this.callerData = callerData;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CallerData getCallerData() {
        return callerData;
    }

    @Override
    public String toString() {
        // Caller data is left out of this text.
        return "LogMessage{" +
                "timestamp=" + timestamp +
                ", level=" + level +
                ", msg='" + msg + '\'' +
                '}';
    }
}
