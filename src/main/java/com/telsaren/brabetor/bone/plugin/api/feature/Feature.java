package com.telsaren.brabetor.bone.plugin.api.feature;

import com.telsaren.brabetor.bone.plugin.api.ConnectionFactory;
import com.telsaren.brabetor.bone.plugin.api.feature.parameter.Parameters;

/**
 * All-in-one feature
 */
public interface Feature {

    /**
     * Execute the feature implementation
     *
     * @param connectionFactory the factory to create connexion to the database
     * @param parameters the parameters of the problem that the feature can use
     * @param logger the logger to use to print information like error, start, finish, doLogs or any information that will be store for support
     */
    void doFeature(ConnectionFactory connectionFactory, Parameters parameters, PluginLogger logger);
}
