/*
 * Defines the two lookups ExpositionValuationHelper needs: the system instrument type of a type
 * id, and a nested offset classifier that is a separate type from the top-level
 * LegacyOffsetManager interface.
 */
package com.brabetor.functionaltools.exposition;

/**
 * Aims to provide input data for {@link ExpositionValuationHelper}
 */
@Deprecated
public interface ExpositionValuationHelperInput {

    Integer getSysInstrType(Integer instrTypeId);

    LegacyOffsetManager getLegacyOffsetManager();


    public interface LegacyOffsetManager {

        boolean isOffsetOfFuture(Integer instrId);

        boolean isOffsetOfOption(Integer instrId);
    }
}
