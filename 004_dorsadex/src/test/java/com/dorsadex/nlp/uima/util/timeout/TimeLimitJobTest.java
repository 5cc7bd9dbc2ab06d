/*
 * Runs TimeLimitComponentExecutor over three simulated documents. In each one, the task polls
 * components from the controller until none are left and reports every completion; the "slow"
 * component sleeps far past the 200 ms check period. onDocumentCompleted is called after each
 * document and destroy once at the end. The second test checks that ComponentStatistics sums
 * timings per document and merges appended log lines into the same totals.
 */
package com.dorsadex.nlp.uima.util.timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.nlp.uima.util.statistics.ComponentStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Components that repeatedly run past their time limit are banned; timing statistics per component.
 */
class TimeLimitJobTest {

    @Test
    void componentTimingOutInTwoDocumentsIsBanned() {
        List<String> components = Arrays.asList("fast", "slow", "last");
        TimeLimitComponentExecutor<String> executor = new TimeLimitComponentExecutor.Builder<>(components)
                .checkPeriod(200, TimeUnit.MILLISECONDS).interruptOnTimeout(true).numOfTimeoutsToBan(2).build();
        List<List<String>> completedPerDocument = new ArrayList<>();
        for (int document = 0; document < 3; document++) {
            // The list is synchronized because the task may add to it on another thread while the
            // test thread later reads it.
            List<String> completed = Collections.synchronizedList(new ArrayList<>());
            executor.execute(controller -> {
                Optional<String> component;
                while ((component = controller.poll()).isPresent()) {
                    if (component.get().equals("slow")) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            // Returning on interrupt keeps "slow" out of the completed list. The
                            // assertions still expect "last" to be completed for the document.
                            return;
                        }
                    }
                    completed.add(component.get());
                    controller.onCompleted(component.get(), ComponentStatistics.Method.FE_EXTRACT);
                }
            });
            executor.onDocumentCompleted();
            completedPerDocument.add(completed);
        }
        executor.destroy();

        assertEquals(Arrays.asList("fast", "last"), completedPerDocument.get(0));
        // "slow" timed out in the first two documents and was banned after the second. It does not
        // run in the third, so the timeout count stays at 2.
        assertEquals(Arrays.asList("fast", "last"), completedPerDocument.get(2));
        assertEquals(2, executor.getController().getTimedOutCount("slow"));
    }

    @Test
    void componentStatisticsSumPerDocumentAndMergeLoggedLines() {
        ComponentStatistics statistics = new ComponentStatistics();
        statistics.add("FeA", ComponentStatistics.Method.FE_EXTRACT, 10);
        statistics.add("FeA", ComponentStatistics.Method.FE_ON_START, 5);
        statistics.onDocumentEnd();
        statistics.add("FeA", ComponentStatistics.Method.FE_EXTRACT, 30);
        statistics.onDocumentEnd();
        // Fields read as name|method|total|min|max|count. FE_EXTRACT had 10 and 30 (total 40, min
        // 10, max 30, count 2), and merging 60 gives 100, 10, 60, 3.
        statistics.append("FeA|FE_EXTRACT|60|60|60|1");
        // A line with an unknown method name adds nothing to the result.
        statistics.append("FeA|NO_SUCH_METHOD|1|1|1|1");

        List<String> lines = statistics.stream().sorted().collect(Collectors.toList());
        // TOTAL sums each document: 10+5 = 15 and then 30, so the total is 45, min 15, max 30,
        // count 2.
        assertEquals(Arrays.asList("FeA|FE_EXTRACT|100|10|60|3", "FeA|FE_ON_START|5|5|5|1", "FeA|TOTAL|45|15|30|2"), lines);
    }
}
