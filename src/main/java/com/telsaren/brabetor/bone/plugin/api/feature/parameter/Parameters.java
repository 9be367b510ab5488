package com.telsaren.brabetor.bone.plugin.api.feature.parameter;

/**
 * Common marker to use the parameters needed for feature's implementation
 * <p>Can be use to implement logic like on {@link Feature#doFeature(ConnectionFactory, Parameters, PluginLogger)}</p>
 * <p>
 *     e.g
 *     <pre>{@code
 *         public void doFeature(ConnectionFactory connectionFactory, Parameter parameters, PluginLogger logger){
 *             if (parameters instanceof EQAParameters eqa) {
 *                 // Do some logic here
 *             } else {
 *                 logger.error( // Explain that we have not EQA parameters
 *                 // Do something else here
 *             }
 *         }
 *     }</pre>
 * </p>
 */
public interface Parameters {
}
