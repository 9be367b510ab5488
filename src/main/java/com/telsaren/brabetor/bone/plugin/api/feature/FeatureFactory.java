package com.telsaren.brabetor.bone.plugin.api.feature;

import com.telsaren.brabetor.bone.plugin.api.options.CalculationOptions;

/**
 * Factory to create linked feature, decide if the feature should be executed and return when it should be executed
 */
public interface FeatureFactory {

    /**
     * The name of the feature. Will be used for logging concerns
     */
    String name();

    /**
     * @return the algorithm step when the feature should be executed
     */
    AlgorithmStep entryPoint();

    /**
     * Create the feature run at the entry point (if {@linkplain FeatureFactory#shouldRun(CalculationOptions)} returns true)
     * @return the feature that we want to execute at the entry point
     */
    Feature build();

    /**
     * Should run {@linkplain FeatureFactory#build()}
     * The default implementation will always return true
     * @return true if the plugin should use be executed. False will skipped the creation of the feature
     */
    default boolean shouldRun(CalculationOptions calculationOptions) {
        // Without an override the feature is built and run at its entry point for every
        // calculation, whatever the options type.
        return true;
    }
}
