/*
 * Finds the process ID listening on the port of a driver URL. Both getProcessByPort overloads, one
 * taking a capabilities entry and one taking a URL, delegate to findPidByListeningPort. On Windows
 * that method runs netstat through find and reads the PID from the last column of the first
 * non-empty matching line. A result of 0 means no input, no match, a malformed URL or a
 * non-Windows system. A result of -1 means the lookup threw.
 */
package com.dorsadex.rpa.internal.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtil {

    private static final Logger logger = LoggerFactory.getLogger(ProcessUtil.class);

    private ProcessUtil() {
    }

    /**
     * The value under portProperty is parsed as a URL. A URL without an explicit port has
     * getPort() -1, which is searched for as-is.
     */
    public static int getProcessByPort(Map<String, ?> capabilitiesMap, String portProperty) {
        int pid = 0;
        if (capabilitiesMap != null) {
            Object browserDriverAddress = capabilitiesMap.get(portProperty);
            if (browserDriverAddress != null) {
                try {
                    URL address = new URL(browserDriverAddress.toString());
                    pid = findPidByListeningPort(address.getPort());
                } catch (MalformedURLException e) {
                    // ignore
                }
            }
        }
        return pid;
    }

    public static int getProcessByPort(URL url) {
        int pid = 0;
        if (url != null) {
            pid = findPidByListeningPort(url.getPort());
        }

        return pid;
    }

    private static int findPidByListeningPort(int port) {
        try {
            int pid = 0;

            if (SystemUtils.IS_OS_WINDOWS) {
                // The trailing space after the port keeps ":80 " from matching ":8080 ".
                String command = "cmd /c netstat -a -n -o | find \"LISTENING\" | find \":" + port + " \"";

                Process p = Runtime.getRuntime().exec(command);

                // Output is read only after the command has exited.
                p.waitFor();

                try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (StringUtils.isNotEmpty(line)) {
                            String[] split = line.trim().split("\\s+");
                            if (split.length > 0) {
                                // A non-numeric last token throws NumberFormatException, which the
                                // generic catch turns into -1.
                                pid = Integer.parseInt(split[split.length - 1]);
                                break;
                            }
                        }
                    }
                }
            }

            return pid;
        } catch (InterruptedException ie) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            logger.warn("Thread was interrupted while fining pid by port: {}", ie.getMessage(), ie);
        } catch (Exception t) {
            logger.warn(t.getMessage(), t);
        }

        // -1 is kept apart from 0 so callers can tell a failed lookup from no match.
        return -1;
    }
}
