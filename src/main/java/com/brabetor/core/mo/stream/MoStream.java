package com.brabetor.core.mo.stream;

/**
 * Iterator interface allowing to optimize MO with accessors by avoiding to create a new object for all MO and moValues.
 */
public interface MoStream extends AutoCloseable {

    /**
     * Shared stream that is already at its end; next always returns false and close does nothing,
     * so it can be reused.
     */
    MoStream EMPTY = new MoStream() {
        @Override
        public boolean next() {
            return false;
        }

        @Override
        public void close() {
            // nothing to do
        }
    };

    /**
     * Read next point in the stream.
     *
     * @return true if the read succeeded, false if we are at the end of the stream.
     */
    boolean next();

    /**
     * Close the stream.
     */
    @Override
    void close();
}
