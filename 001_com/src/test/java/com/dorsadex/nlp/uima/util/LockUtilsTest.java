/*
 * Checks in-JVM locking by LockUtils: tasks with the same key never overlap, tasks with different
 * keys run in parallel, and an exception from the runnable reaches the caller as itself or, when
 * it wraps a checked exception, as that cause. The static helpers are shared with
 * LockUtilsRemoteTest so both execution modes are held to the same behaviour.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.spa.core.workflow.execution.ExecutionType;
import com.dorsadex.vds.util.cluster.ClusterUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * LOCAL mode: this test runs in a Surefire fork without MARATHON_APP_ID (see LockUtilsRemoteTest for REMOTE).
 */
class LockUtilsTest {

    /** Runs tasks with the given key on three threads and returns the highest number that ran at once. */
    static int maxConcurrentRuns(String keyA, String keyB, String keyC) throws Exception {
        AtomicInteger running = new AtomicInteger();
        AtomicInteger maxRunning = new AtomicInteger();
        // The latch holds all three tasks until every one is submitted, so they contend for the
        // lock together instead of running one after another by chance.
        CountDownLatch start = new CountDownLatch(1);
        ExecutorService executor = Executors.newFixedThreadPool(3);
        List<Future<?>> futures = new ArrayList<>();
        for (String key : new String[] {keyA, keyB, keyC}) {
            futures.add(executor.submit(() -> {
                start.await();
                LockUtils.acquireLockAndExecute(key, () -> {
                    // Each run records the running count it sees; during the 200 ms sleep that
                    // count reaches 3 only if all three runs overlap.
                    maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored for the pool thread, and the count is
                        // decremented either way.
                        Thread.currentThread().interrupt();
                    }
                    running.decrementAndGet();
                });
                return null;
            }));
        }
        start.countDown();
        for (Future<?> future : futures) {
            // get rethrows any failure from a task, and the 60-second bound keeps a lock that is
            // never released from hanging the test.
            future.get(60, TimeUnit.SECONDS);
        }
        executor.shutdown();
        return maxRunning.get();
    }

    /** The exception a failing runnable throws comes back unwrapped. */
    static void assertOriginalExceptionsComeBack() {
        IllegalArgumentException thrown = new IllegalArgumentException("bad input");
        // assertSame proves that the unchecked exception is rethrown as the same object, neither
        // copied nor wrapped.
        assertSame(thrown, assertThrows(IllegalArgumentException.class,
                () -> LockUtils.acquireLockAndExecute("model-a", () -> {
                    throw thrown;
                })));
        // A RuntimeException that wraps a checked exception is unwrapped, so the caller sees the
        // IOException itself with its message.
        Exception checked = assertThrows(Exception.class, () -> LockUtils.acquireLockAndExecute("model-a", () -> {
            throw new RuntimeException(new IOException("disk full"));
        }));
        assertInstanceOf(IOException.class, checked);
        assertEquals("disk full", checked.getMessage());
    }

    @Test
    void oneKeyRunsOneAtATimeInThisJvm() throws Exception {
        assertEquals(ExecutionType.LOCAL, ClusterUtil.getExecutionType());
        assertFalse(ClusterUtil.isCluster());
        assertEquals(1, maxConcurrentRuns("model-a", "model-a", "model-a"));
        // Three different keys all run at once, so the lock is held per key, not globally.
        assertEquals(3, maxConcurrentRuns("model-a", "model-b", "model-c"));
    }

    @Test
    void runnableExceptionsComeBackUnwrapped() {
        assertOriginalExceptionsComeBack();
    }
}
