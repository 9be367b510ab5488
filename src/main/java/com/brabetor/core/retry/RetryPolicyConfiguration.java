/*
 * Mutable, chainable settings for RetryPolicy: each setter stores its argument without validation
 * and returns the same instance. RetryPolicy keeps the reference and reads the getters at the
 * moment it needs each value. A change to a shared instance therefore affects policies already
 * built with it.
 */
package com.brabetor.core.retry;

public class RetryPolicyConfiguration {
    /**
     * Counts attempts, not retries after the first: with 20, the action runs at most 20 times.
     */
    private int retryMaxCount = 20; // max number of retries in the loop
    private long backoffWaitCoefficient = 100L; // in milliseconds
    private long backoffMaxWait = 30000L; // 30sec
    /**
     * The default blocks the calling thread with Thread.sleep; another Waiter can replace it, for
     * example one that does not block.
     */
    private Waiter waiter = Thread::sleep;
    private String logPostfix = ""; // appended to the log messages
    /**
     * Compared with the retryCount that RetryPolicy passes when logging; a value of 0 sends every
     * message to the second logger.
     */
    private int clpLogRetryThreshold = 4; // retry count from which the CLP logger is used

    public RetryPolicyConfiguration retryMaxCount(final int retryMaxCount) {
        this.retryMaxCount = retryMaxCount;
        return this;
    }

    public RetryPolicyConfiguration backoffWaitCoefficient(final long millisecondCoefficient) {
        this.backoffWaitCoefficient = millisecondCoefficient;
        return this;
    }

    public RetryPolicyConfiguration backoffMaxWait(final long maxWait) {
        this.backoffMaxWait = maxWait;
        return this;
    }

    public RetryPolicyConfiguration waiter(final Waiter waiter) {
        this.waiter = waiter;
        return this;
    }

    public RetryPolicyConfiguration logPostfix(final String logPostfix) {
        this.logPostfix = logPostfix;
        return this;
    }

    public RetryPolicyConfiguration clpLogRetryThreshold(final int retryThreshold) {
        this.clpLogRetryThreshold = retryThreshold;
        return this;
    }

    public int getRetryMaxCount() {
        return retryMaxCount;
    }

    public long getBackoffWaitCoefficient() {
        return backoffWaitCoefficient;
    }

    public long getBackoffMaxWait() {
        return backoffMaxWait;
    }

    public Waiter getWaiter() {
        return waiter;
    }

    public String getLogPostfix() {
        return logPostfix;
    }

    public int getClpLogRetryThreshold() {
        return clpLogRetryThreshold;
    }

    /**
     * helper interface to wait between retries
     */
    @FunctionalInterface
    public interface Waiter {
        /**
         * An InterruptedException thrown here propagates out of fetch and ends the retry loop at
         * once.
         */
        void sleep(long millis) throws InterruptedException;
    }
}
