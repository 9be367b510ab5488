package com.telsaren.brabetor.bone.plugin.api.options;

/**
 * Different calculation options for a parameter use.<br/>
 * <p>Can be use in {@link FeatureFactory#shouldRun(CalculationOptions)} the get all information you need</p>
 * <p>
 *     e.g
 *     <pre>{@code Java
 *         @Override
 *         public boolean shouldRun(CalculationOptions calculationOptions){
 *             if (calculationOptions instanceof PluginEQAOptions eqa) {
 *                 // Do some logic
 *             } else {
 *                 // Do something else
 *             }
 *         }
 *     }</pre>
 * </p>
 */
public interface CalculationOptions {
}
