/*
 * Runs this class's main in a child JVM that uses the current java binary and class path, so the
 * child loads the same logging setup and appender. Standard error is merged into standard output,
 * and the test checks the exit code and the formatted line.
 */
package com.dorsadex.rpa.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * logback-test.xml routes the root logger to AnsiConsoleAppender; a child JVM logs one line
 * and the test reads what reached its standard output.
 */
class AnsiConsoleAppenderTest {

    public static void main(String[] args) {
        LoggerFactory.getLogger(AnsiConsoleAppenderTest.class).info("logged through ansi console");
    }

    @Test
    void printsLoggedLine() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                AnsiConsoleAppenderTest.class.getName()).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so the child cannot block on a full pipe
        // buffer while the test waits for it to exit.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        // The expected text shows the level, the logger's simple class name, a dash and the
        // message; the whole output becomes the failure message.
        assertTrue(output.contains("INFO AnsiConsoleAppenderTest - logged through ansi console"), output);
    }
}
