/*
 * Supplies the JVM name from the platform RuntimeMXBean, logging any exception and returning null
 * so that JvmProcessInfo falls back to its default PID.
 */
package com.dorsadex.rpa.jvmagent.util.jvm;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.lang.management.ManagementFactory;

final class MXBeanJvmNameProvider implements Producer<String> {

    private static final Logger logger = LoggerFactory.getLogger();

    @Override
    public String get() {
        try {
            return ManagementFactory.getRuntimeMXBean().getName();
        } catch (Exception e) {
            logger.error("Error occurred while getting JVM name from runtime MXBean", e);
            return null;
        }
    }
}
