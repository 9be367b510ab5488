package com.telsaren.brabetor.bone.plugin.api;

import com.telsaren.brabetor.bone.plugin.api.feature.FeatureFactory;

import java.util.Collections;
import java.util.List;

/**
 * Entry point for a plugin implementation
 */
public interface Plugin {

    /**
     * Return the factories for the provided features.<br/>
     * The factories will be used to build the plugin features when they should be executed.<br/>
     * The default implementation return an empty list for plugins that doesn't want to define features.
     */
    default List<FeatureFactory> getFeatureFactories() {
        // Returned list is immutable, so callers must copy it before adding factories; plugins
        // with no features return it as is.
        return Collections.emptyList();
    }

}
