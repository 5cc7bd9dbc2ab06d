/*
 * Tests how ArgumentProcessor reads script call arguments laid out as a type name, an optional
 * timeout and a parameter map. Here the type name matches ScriptType in any letter case, and the
 * timeout counts only as a Long. Missing or unusable values fall back to AUTOIT, 0 and an empty
 * map. excludeJavaScriptArgument drops a leading java script marker and returns a new array.
 */
package com.dorsadex.rpa.internal.script;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgumentProcessorTest {

    private final ArgumentProcessor processor = new ArgumentProcessor();

    @Test
    void readsTypeTimeoutAndParametersOfScriptArguments() {
        Map<String, String> params = Map.of("name", "value");
        Object[] args = {"groovy", 5000L, params};

        assertEquals(ScriptType.GROOVY, processor.getScriptType(args));
        assertEquals(5000L, processor.getScriptTimeout(args));
        assertEquals(params, processor.getMapParams(args));
        // With no timeout the map sits right after the type name and is still found.
        assertEquals(params, processor.getMapParams(new Object[]{"GROOVY", params}));
        assertEquals(ScriptType.JAVA_SCRIPT, processor.getScriptType(new Object[]{"Java_Script"}));
    }

    @Test
    void missingOrForeignArgumentsFallBackToDefaults() {
        Object[] empty = {};
        assertEquals(ScriptType.AUTOIT, processor.getScriptType(empty));
        assertEquals(ScriptType.AUTOIT, processor.getScriptType(null));
        assertEquals(ScriptType.AUTOIT, processor.getScriptType(new Object[]{null}));
        assertEquals(0, processor.getScriptTimeout(empty));
        // An Integer timeout is not read, so 5000 given as an int yields 0.
        assertEquals(0, processor.getScriptTimeout(new Object[]{"GROOVY", 5000}));
        assertTrue(processor.getMapParams(empty).isEmpty());
        assertArrayEquals(empty, processor.excludeJavaScriptArgument(empty));
    }

    @Test
    void dropsOnlyLeadingJavaScriptMarker() {
        Object[] args = {"java_script", "JAVA_SCRIPT", 1};

        assertArrayEquals(new Object[]{"JAVA_SCRIPT", 1}, processor.excludeJavaScriptArgument(args));
        // The input array keeps its three entries; only the returned array is shortened.
        assertEquals(3, args.length);
        // A leading type name other than the java script marker is kept.
        assertArrayEquals(new Object[]{"GROOVY", 1}, processor.excludeJavaScriptArgument(new Object[]{"GROOVY", 1}));
    }
}
