/*
 * Repeats LinkFlow.pollOnce until it returns a status other than PENDING or the timeout passes.
 * Between polls it waits without blocking a thread. Each round chains the next poll through
 * thenCompose after a delay future completed by CompletableFuture's delayed executor, so the whole
 * wait is one future the caller can compose on.
 */
package com.taltador.core;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The pacing side of {@link LinkFlow}: call this right after {@code start} and leave it at that.
 */
public final class LinkPoller {

    private LinkPoller() {}

    public static CompletableFuture<LinkFlow.Status> pollUntilResolved(
            LinkFlow flow, Duration interval, Duration timeout) {
        // An interval under 1 ms, including zero or a negative one, is raised to 1 ms.
        long intervalMillis = Math.max(1, interval.toMillis());
        // The deadline uses nanoTime, so wall-clock changes do not move it.
        long deadlineNanos = System.nanoTime() + timeout.toNanos();
        return poll(flow, intervalMillis, deadlineNanos);
    }

    private static CompletableFuture<LinkFlow.Status> poll(
            LinkFlow flow, long intervalMillis, long deadlineNanos) {
        // The deadline is checked only before each poll; e.g. with a 2 s interval and a 5 s
        // timeout, polls run at about 0, 2 and 4 s, and the check at about 6 s returns expired.
        if (System.nanoTime() > deadlineNanos) {
            return CompletableFuture.completedFuture(
                    LinkFlow.Status.expired("timed out waiting for the code to be confirmed on the website"));
        }
        return flow.pollOnce().thenCompose(status -> {
            if (status.state() != LinkFlow.State.PENDING) {
                return CompletableFuture.completedFuture(status);
            }
            return delay(intervalMillis).thenCompose(ignored -> poll(flow, intervalMillis, deadlineNanos));
        });
    }

    /** Core never blocks a thread itself; delaying only schedules the next poll. */
    private static CompletableFuture<Void> delay(long millis) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        CompletableFuture.delayedExecutor(millis, TimeUnit.MILLISECONDS)
                .execute(() -> future.complete(null));
        return future;
    }
}
