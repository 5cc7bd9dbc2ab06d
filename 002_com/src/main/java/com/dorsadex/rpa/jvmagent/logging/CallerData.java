package com.dorsadex.rpa.jvmagent.logging;

import java.io.Serializable;

/**
 * The thread and the code position that logged a message.
 */
public final class CallerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long threadId;
    private String threadName;
    private StackTraceElement stackTraceElement;

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public StackTraceElement getStackTraceElement() {
        return stackTraceElement;
    }

    public void setStackTraceElement(StackTraceElement stackTraceElement) {
        this.stackTraceElement = stackTraceElement;
    }

    @Override
    public String toString() {
        return "CallerData{threadId=" + threadId + ", threadName='" + threadName + "', at=" + stackTraceElement + '}';
    }
}
