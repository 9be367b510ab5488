package com.telsaren.brabetor.bone.plugin.api.options;

/**
 * Options use on EQA calculation
 */
public interface PluginEQAOptions extends CalculationOptions {

    /**
     * Get all the Brinson flags<br/>
     * It's compose out of different flags.
     * @return the flags as an integer
     */
    Integer getBrinsonArithmeticVersusGeometric();

    /**
     * Get if the Singer-Karnosky method is used against the local-Brinson method <code>true</code> of linked-Fachler method <code>false</code>
     */
    boolean isSingerKarnoskyOrLocalBrinsonFachlerMethod();
}
