/*
 * Checks buildPRCurve by capturing, through Logback, the INFO messages TrainingSetUtil logs: one
 * tab-separated row per distinct score threshold. The logger level is raised and a list appender
 * attached only around the call. Both are restored in finally, so later tests see the logger as it
 * was.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * Precision/recall table over the score thresholds found in an evaluation CSV.
 */
class PrCurveJobTest {

    @TempDir
    Path folder;

    @Test
    void buildPRCurveLogsOneRowPerDistinctScore() throws Exception {
        Path csv = folder.resolve("eval.csv");
        // The row with an empty score never becomes a threshold and is left out of every count, so
        // three scored rows give three thresholds. The 0.2 row has an extraction but no gold
        // value.
        Files.writeString(csv, "total_score,total_gold,total_extracted\n"
                + "0.9,10,10\n"
                + "0.5,20,21\n"
                + "0.2,,30\n"
                + ",40,\n", StandardCharsets.UTF_8);
        Logger logger = (Logger) LoggerFactory.getLogger(TrainingSetUtil.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        Level level = logger.getLevel();
        logger.setLevel(Level.INFO);
        logger.addAppender(appender);
        try {
            TrainingSetUtil.buildPRCurve(csv, "total");
        } finally {
            logger.detachAppender(appender);
            logger.setLevel(level);
        }

        List<String> rows = appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
        // threshold, correct extracted, correct empty, wrong extracted, missed, accuracy, precision, recall, F1
        assertEquals(3, rows.size());
        // At threshold 0.2 all three rows count as extracted, and one is correct. Precision is
        // 1/3, recall is 1/(1+0) = 1.0, and F1 = 2·(1/3)·1/(4/3) = 0.5. Rows are logged in
        // ascending threshold order.
        assertEquals("0.2\t1\t0\t2\t0\t0.3333333333333333\t0.3333333333333333\t1.0\t0.5", rows.get(0));
        assertEquals("0.9\t1\t1\t0\t1\t0.6666666666666666\t1.0\t0.5\t0.6666666666666666", rows.get(2));
    }
}
