/*
 * Tells whether an id carries a future-style or an option-style offset. NULL answers false to both
 * questions for every id, including null, without loading any data.
 */
package com.brabetor.functionaltools.exposition;

public interface LegacyOffsetManager {

    boolean isOffsetOfFuture(Integer instrId);

    boolean isOffsetOfOption(Integer instrId);

    public static final LegacyOffsetManager NULL = new LegacyOffsetManager() {
        @Override
        public boolean isOffsetOfFuture(Integer instrId) {
            return false;
        }

        @Override
        public boolean isOffsetOfOption(Integer instrId) {
            return false;
        }
    };
}
