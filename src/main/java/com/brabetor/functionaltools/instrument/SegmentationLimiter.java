package com.brabetor.functionaltools.instrument;

import java.util.Date;

/**
 * Cet objet va déterminer si oui ou non ce instrId, date, entityId, entityTypeId doit être exclu du traitement.
 */
public interface SegmentationLimiter extends AutoCloseable {
    /**
     * Accepts everything and reports itself as disabled. Callers can use isEnabled to skip per-row
     * checks.
     */
    public static final SegmentationLimiter ALL = new SegmentationLimiter() {
        @Override
        public boolean isAccepted(Integer instrId, Date date, Integer entityId,
                Integer entityTypeId) {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void close() {
        }
    };

    boolean isAccepted(Integer instrId, Date date, Integer entityId, Integer entityTypeId);

    /**
     * False means isAccepted need not be consulted.
     */
    boolean isEnabled();

    /**
     * Redeclared without a throws clause so callers need not handle checked exceptions.
     */
    @Override
    void close();
}
