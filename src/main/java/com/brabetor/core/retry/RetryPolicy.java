/*
 * Runs an action against a resource taken from a supplier and retries on exceptions, waiting
 * between attempts with a quadratic back-off that has an upper cap. fetch holds the loop: each
 * attempt gets a fresh resource, passes it to the Fetcher, and closes it when that attempt ends.
 * run adapts an Executor that returns nothing, and infiniteRun calls run again and again until the
 * thread is interrupted. The limits, the waiter and the logging thresholds come from a
 * RetryPolicyConfiguration; at or above a threshold, messages go to a second logger.
 */
package com.brabetor.core.retry;

import java.io.Closeable;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * helper to do a retry policy on a closeable resource
 */
public class RetryPolicy<Resource extends Closeable> {
    private static final Logger log = LogManager.getLogger(RetryPolicy.class);
    // used once the retry count reaches the configured threshold
    private static final Logger clpLog = LogManager.getLogger("com.brabetor.vault.retry.RetryPolicy");
    private final Supplier<Resource> resourceSupplier;
    private final RetryPolicyConfiguration configuration;

    public RetryPolicy(final Supplier<Resource> resourceSupplier) {
        this(resourceSupplier, new RetryPolicyConfiguration());
    }

    public RetryPolicy(final Supplier<Resource> resourceSupplier, final RetryPolicyConfiguration configurationBuilder) {
        this.resourceSupplier = resourceSupplier;
        this.configuration = configurationBuilder;
    }

    /**
     * Here the supplier yields null; try-with-resources does not call close on a null resource, so
     * the fetcher simply receives null.
     */
    public RetryPolicy(final RetryPolicyConfiguration configurationBuilder) {
        this.resourceSupplier = () -> null;
        this.configuration = configurationBuilder;
    }

    /**
     * run forever a retry policy on an executor
     */
    public void infiniteRun(final Executor<Resource> executor) {
        // Every return of run, whether it succeeds or fails after all attempts, starts a new cycle
        // with a fresh retry count.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                run(executor);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it after this method
                // returns.
                Thread.currentThread().interrupt();
                return;
            } catch (final Exception e) {
                log.error("Error in '" + Thread.currentThread().getName() + "' (thread is still alive)", e);
            }
        }
    }

    // Really the only difference with fetch is that we have no return value
    public void run(final Executor<Resource> executor) throws Exception {
        // The lambda returns null only to fit the Fetcher shape, and run discards that result.
        fetch((resource) -> {
            executor.execute(resource);
            return null;
        });
    }

    public <T> T fetch(final Fetcher<Resource, T> fetcher) throws Exception {
        int retryCount = 0;
        Exception lastException = null;
        // When retryMaxCount is zero or negative, no attempt runs, lastException stays null, and
        // requireNonNull below throws NullPointerException.
        while (retryCount < configuration.getRetryMaxCount()) {
            final boolean isRetrying = retryCount != 0;
            if (isRetrying) {
                log(Level.INFO, retryCount, "back-off retry (" + retryCount + ") " + configuration.getLogPostfix(), null);
            }
            // The counter is increased before the attempt, so scheduleRetry gets the 1-based
            // number of the attempt that just failed. For example, attempt 1 fails and waits 100
            // ms, then attempt 2 fails and waits 400 ms, with the defaults.
            retryCount++;

            try (
                //Open at the Beginning of a Loop, but close at the End of a Loop
                Resource resource = this.resourceSupplier.get()
            ) {
                final T result = fetcher.fetch(resource);

                if (isRetrying) {
                    log(Level.INFO, retryCount, "back-off retry succeeded " + configuration.getLogPostfix(), null);
                }
                return result;
            } catch (final InterruptedException e) {
                log(Level.INFO, retryCount, "back-off strategy cancelled by InterruptedException " + configuration.getLogPostfix(), e);
                throw e;
            } catch (final Exception e) {
                lastException = e;
                // When a failure leaves the thread's interrupt flag set, the loop stops retrying
                // and rethrows it as InterruptedException with the original message.
                if (Thread.currentThread().isInterrupted()) {
                    log(Level.INFO, retryCount, "back-off strategy cancelled because thread was interrupted (initial failure:" + toString(e) + ") " + configuration.getLogPostfix(), e);
                    throw new InterruptedException(e.getMessage());
                }
                scheduleRetry(retryCount, e);
            }
        }

        log(Level.ERROR, retryCount, "back-off has completely failed ", lastException);
        throw Objects.requireNonNull(lastException);
    }

    private void scheduleRetry(final int retryCount, final Exception e) throws InterruptedException {
        final long wait = computeBackOffWait(retryCount);
        log(Level.INFO, retryCount, "back-off before retry (" + toString(e) + "): will wait " + wait + " ms " + configuration.getLogPostfix(), e);
        configuration.getWaiter().sleep(wait);
    }

    private long computeBackOffWait(final int retryCount) {
        // With coefficient 100 ms the waits are 100, 400 and 900 ms for attempts 1 to 3. Attempt
        // 17 waits 28900 ms, and from attempt 18 on (32400 ms) the default 30000 ms cap applies.
        final long wait = retryCount * retryCount * configuration.getBackoffWaitCoefficient();
        return Math.min(wait, configuration.getBackoffMaxWait());
    }

    private void log(final Level level, final int retryCount, final String message, final Exception e) {
        // With the default threshold of 4, calls made with retryCount 0 to 3 use the class logger,
        // and calls with 4 or more use clpLog.
        if (retryCount >= configuration.getClpLogRetryThreshold()) {
            clpLog.log(level, message, e);
        } else {
            log.log(level, message, e);
        }
    }

    /**
     * Falls back to the class name so that exceptions without a message still log a readable
     * description.
     */
    private static String toString(final Exception e) {
        final String message = e.getMessage();
        if (message == null) {
            return e.getClass().getName();
        } else {
            return message;
        }
    }

    /**
     * Starting point for fluent setup, for example RetryPolicy.configuration().retryMaxCount(5).
     */
    public static RetryPolicyConfiguration configuration() {
        return new RetryPolicyConfiguration();
    }

    @FunctionalInterface
    public interface Fetcher<Resource, T> {
        T fetch(Resource resource) throws Exception;
    }

    @FunctionalInterface
    public interface Executor<Resource> {
        void execute(Resource resource) throws Exception;
    }
}
