/*
 * Runs a caller's task on a daemon worker thread while a single scheduler thread asks the
 * controller, at a fixed period, whether the running component has exceeded its time limit. When
 * interruption is enabled, a timeout cancels the worker's future and awaitFuture submits the same
 * task again. Because the controller keeps its index and timed-out set, the new run continues with
 * the remaining components. The Builder creates the controller and passes it the same settings.
 */
package com.dorsadex.nlp.uima.util.timeout;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeLimitComponentExecutor<T> {

    private static final Logger logger = LoggerFactory.getLogger(TimeLimitComponentExecutor.class);

    private ExecutorService executorService = Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setNameFormat("Component-execution-thread-%d")
                    .setDaemon(true).build());

    /**
     * One thread suffices because only the periodic timeout check runs here.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1,
                    new ThreadFactoryBuilder().setNameFormat("Component-time-limit-thread-%d")
                            .setDaemon(true).build());
    private long period;
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    /**
     * Future of the task attempt now running; replaced on each resubmission and set to null once
     * an attempt finishes normally.
     */
    private Future<?> future;
    private TimeLimitComponentController<T> controller;
    private boolean interrupt;

    private TimeLimitComponentExecutor() {

    }

    /**
     * A controller given here still needs setCheckPeriod with a positive period before execute,
     * since scheduleAtFixedRate rejects a period of zero or less.
     */
    protected TimeLimitComponentExecutor(TimeLimitComponentController<T> controller) {
        Preconditions.checkNotNull(controller);
        this.controller = controller;
    }

    public void execute(Consumer<TimeLimitComponentController<T>> task) {
        // The task is submitted before the check is scheduled so that future is already set when
        // the first check, one period later, may cancel it.
        submitTask(task);
        ScheduledFuture scheduledFuture = scheduleTimeoutCheck();
        try {
            awaitFuture(task);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing so callers can still see it.
            Thread.currentThread().interrupt();
            throw new SdkException(e);
        } catch (ExecutionException e) {
            throw new SdkException(e);
        } finally {
            // Stops the periodic check whether the task finished or failed, so it cannot cancel
            // work belonging to a later execute call.
            scheduledFuture.cancel(true); //check if interrupting is right decision
        }
    }


    public void onDocumentCompleted() {
        controller.onDocumentCompleted();
    }

    public void destroy() {
        controller.flushStatistics();
        scheduler.shutdownNow();
        // shutdownNow interrupts any running attempt; statistics are flushed before that.
        executorService.shutdownNow();
    }

    protected TimeLimitComponentExecutor<T> setCheckPeriod(long period, TimeUnit timeUnit) {
        this.period = period;
        this.timeUnit = timeUnit;
        return this;
    }

    public TimeLimitComponentController<T> getController() {
        return controller;
    }

    protected TimeLimitComponentExecutor<T> setInterruptOnTimeout(boolean interrupt) {
        this.interrupt = interrupt;
        return this;
    }

    private ScheduledFuture<?> scheduleTimeoutCheck() {
        return scheduler.scheduleAtFixedRate(() -> {
            logger.debug("Check timed out components");
            // Without interrupt, the check only makes the controller log the overrun. Cancelling
            // with true interrupts the worker thread, which makes the controller's poll and
            // onCompleted return early on it.
            if (controller.isTimeLimitExpired() && interrupt) {
                logger.warn("Found timed out component. Cancel current task!!!");
                if (future != null) {
                    future.cancel(true);
                }
            } else {
                logger.debug("No timed out component is running at the moment.");
            }
        }, period, period, timeUnit);
    }

    private void awaitFuture(Consumer<TimeLimitComponentController<T>> task) throws InterruptedException, ExecutionException {
        // Loops until one attempt ends without cancellation; an exception thrown by the task
        // leaves the loop as ExecutionException.
        while (future != null) {
            try {
                future.get();
                future = null;
            } catch (CancellationException e) {
                // if we have canceled all components for the document then just proceed with next
                logger.info("Current task is canceled, create new one and continue to execute!", e);
                // The new attempt runs the same task; its polls skip the component marked as timed
                // out and continue from the controller's current index.
                submitTask(task);
            }
        }
    }

    private void submitTask(Consumer<TimeLimitComponentController<T>> task) {
        future = executorService.submit(() -> {
            task.accept(controller);
        });
    }

    public static class Builder<T> {
        private Long period;
        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        private boolean interrupt;  // default - false
        private final List<T> components;
        private Integer numOfTimeoutsToBan;
        private boolean logStatistics;

        public Builder(List<T> comps) {
            components = comps;
        }

        public Builder<T> checkPeriod(long period, TimeUnit timeUnit) {
            this.period = period;
            this.timeUnit = timeUnit;
            return this;
        }

        public Builder<T> interruptOnTimeout(boolean interrupt) {
            this.interrupt = interrupt;
            return this;
        }

        public Builder<T> numOfTimeoutsToBan(int numOfTimeoutsToBan) {
            this.numOfTimeoutsToBan = numOfTimeoutsToBan;
            return this;
        }

        public Builder<T> logStatistics(boolean logStatistics) {
            this.logStatistics = logStatistics;
            return this;
        }

        public TimeLimitComponentExecutor<T> build() {
            // period is required, so build throws NullPointerException if checkPeriod was never
            // called.
            Preconditions.checkNotNull(period);
            TimeLimitComponentExecutor<T> executor = new TimeLimitComponentExecutor<>();
            executor.period = period;
            executor.timeUnit = timeUnit;
            executor.interrupt = this.interrupt;
            // The check period also serves as the controller's time limit. checkPeriod(500,
            // MILLISECONDS) checks every 500 ms and flags a component whose time in a document
            // passes 500 ms, at most about one period late.
            TimeLimitComponentController<T> controller = new TimeLimitComponentController<>(components, period, timeUnit);
            // Timeouts are recorded, and can therefore lead to bans, only when interruption is
            // enabled; otherwise they are just logged.
            controller.setSkipTimeoutComponent(interrupt);
            // Without numOfTimeoutsToBan the controller keeps its default of 3.
            if (numOfTimeoutsToBan != null) {
                controller.setNumOfTimeoutsToBan(numOfTimeoutsToBan);
            }
            controller.setLogStatistics(this.logStatistics);
            executor.controller = controller;
            return executor;
        }
    }
}
