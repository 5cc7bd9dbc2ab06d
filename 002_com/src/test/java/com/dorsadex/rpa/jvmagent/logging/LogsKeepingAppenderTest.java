/*
 * Checks the message keeper three ways. With room for three, a fourth message pushes out the
 * oldest. A message logged through NarrowLogger has its placeholder argument quoted and keeps its
 * literal percent sign. Asking an empty keeper for messages returns an empty list only after
 * waiting about as long as the timeout.
 */
package com.dorsadex.rpa.jvmagent.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LogsKeepingAppenderTest {

    @Test
    void dropsOldestWhenFullAndDrainsAllAfterFirst() throws InterruptedException {
        LogsKeepingAppender keeper = new LogsKeepingAppender(3);
        for (int i = 1; i <= 4; i++) {
            keeper.append(new LogMessage(LogLevel.INFO, "m" + i));
        }
        List<String> texts = keeper.retrieveMessages(0).stream().map(LogMessage::getMsg).collect(Collectors.toList());
        // Capacity three and four appends: m1 is dropped, and the other three come back oldest
        // first.
        assertEquals(List.of("m2", "m3", "m4"), texts);
    }

    @Test
    void keepsFormattedMessagesWithPercentSigns() throws InterruptedException {
        LogsKeepingAppender keeper = new LogsKeepingAppender(3);
        new NarrowLogger(new GlobalLogLevelManager(), keeper).warn("{} at 100%", "upload");
        // The substituted argument is wrapped in single quotes, and the % after it is left as
        // written.
        assertEquals("'upload' at 100%", keeper.retrieveMessages(0).get(0).getMsg());
    }

    @Test
    void waitsForTheTimeoutWhenNothingIsKept() throws InterruptedException {
        LogsKeepingAppender keeper = new LogsKeepingAppender(3);
        long start = System.nanoTime();
        assertTrue(keeper.retrieveMessages(200).isEmpty());
        // Checks only 150 ms of the 200 ms timeout, so a wait that ends slightly early still
        // passes.
        assertTrue(System.nanoTime() - start >= 150_000_000L);
    }
}
