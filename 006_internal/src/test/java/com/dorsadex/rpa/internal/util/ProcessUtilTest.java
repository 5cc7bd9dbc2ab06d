/*
 * Tests that ProcessUtil.getProcessByPort returns 0 for a driver address given in a map under its
 * key or as a URL. It also returns 0 for an unparsable address, a missing key and a null map.
 */
package com.dorsadex.rpa.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProcessUtilTest {

    @Test
    void findsNoProcessOffWindowsOrWithoutAddress() throws Exception {
        assertEquals(0, ProcessUtil.getProcessByPort(Map.of("driver", "http://127.0.0.1:9515"), "driver"));
        assertEquals(0, ProcessUtil.getProcessByPort(new URL("http://127.0.0.1:9515")));
        assertEquals(0, ProcessUtil.getProcessByPort(Map.of("driver", "not a url"), "driver"));
        assertEquals(0, ProcessUtil.getProcessByPort(Map.of(), "driver"));
        assertEquals(0, ProcessUtil.getProcessByPort(null, "driver"));
    }
}
