/*
 * Derives the process id from a JVM name supplied by a Producer, by default the runtime MXBean
 * name in the form pid@host. Every failure path logs an error and returns `DEFAULT_PID` rather
 * than throwing.
 */
package com.dorsadex.rpa.jvmagent.util.jvm;

import com.dorsadex.mfw.model.util.StringUtils;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

public final class JvmProcessInfo {

    private static final Logger logger = LoggerFactory.getLogger();

    public static final int DEFAULT_PID = 0;

    private final Producer<String> jvmNameProvider;

    public JvmProcessInfo(Producer<String> jvmNameProvider) {
        // A null producer is rejected at construction.
        this.jvmNameProvider = Assert.notNull(jvmNameProvider);
    }

    public JvmProcessInfo() {
        this(new MXBeanJvmNameProvider());
    }

    /**
     * Will return {@link #DEFAULT_PID} in case of error happened during PID acquiring.
     * Exception will be logged at error level.
     *
     * @return PID value or {@link #DEFAULT_PID} in case of error
     */
    public int getPid() {
        String jvmName = jvmNameProvider.get();
        // Also covers the null that the MXBean provider returns when lookup fails.
        if (StringUtils.isEmpty(jvmName)) {
            logger.error("Unable to acquire PID value: JVM name is empty");
            return DEFAULT_PID;
        }
        return extractPidFromJvmName(jvmName);
    }

    private int extractPidFromJvmName(String jvmName) {
        int separatorIndex = jvmName.indexOf('@');
        // Rejects both a missing '@' (index -1) and a leading one, as in "@host" (index 0), since
        // neither leaves a PID prefix.
        if (separatorIndex < 1) {
            logger.error("Unable to acquire PID value: unexpected JVM name '{}'", jvmName);
            return DEFAULT_PID;
        }
        // For "12345@host" this yields "12345", parsed to 12345.
        String pidValue = jvmName.substring(0, separatorIndex);
        try {
            // A prefix with non-digits, such as "abc@host", or one beyond int range throws
            // NumberFormatException and falls back to `DEFAULT_PID`.
            return Integer.parseInt(pidValue);
        } catch (NumberFormatException e) {
            logger.error("Unable to parse PID value '{}'", pidValue, e);
            return DEFAULT_PID;
        }
    }
}
