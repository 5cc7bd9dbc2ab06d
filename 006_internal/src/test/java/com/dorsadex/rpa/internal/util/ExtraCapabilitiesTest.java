/*
 * Tests ExtraCapabilities.getCapabilityAsMap, which reads a capability given either directly as a
 * Map or as a JSON string to parse. A Map value comes back as the same instance, and a JSON string
 * becomes a new map. An absent value or one that is neither map nor string gives null. Unparsable
 * JSON raises a RuntimeException that quotes the capability name and the raw text.
 */
package com.dorsadex.rpa.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.ImmutableCapabilities;

class ExtraCapabilitiesTest {

    @Test
    void readsCapabilityGivenAsMapOrJson() {
        Map<String, Object> options = Map.of("window", "Notepad");
        Capabilities caps = new ImmutableCapabilities(ExtraCapabilities.DESKTOP_OPTIONS, options,
                ExtraCapabilities.CAPABILITIES_CONTEXT, "{\"proxy\":{\"port\":8080}}");

        assertSame(options, ExtraCapabilities.getCapabilityAsMap(caps, ExtraCapabilities.DESKTOP_OPTIONS));
        Map<String, Object> context = ExtraCapabilities.getCapabilityAsMap(caps, ExtraCapabilities.CAPABILITIES_CONTEXT);
        // Numbers parsed from the JSON string come back as doubles, so port 8080 is read as
        // 8080.0.
        assertEquals(8080.0, ((Map<?, ?>) context.get("proxy")).get("port"));
    }

    @Test
    void absentOtherOrMalformedCapability() {
        Capabilities caps = new ImmutableCapabilities("number", 1, "broken", "{not json");

        assertNull(ExtraCapabilities.getCapabilityAsMap(caps, "absent"));
        assertNull(ExtraCapabilities.getCapabilityAsMap(caps, "number"));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ExtraCapabilities.getCapabilityAsMap(caps, "broken"));
        assertEquals("Can't parse capability 'broken' as JSON: {not json", e.getMessage());
    }
}
