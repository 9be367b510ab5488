package com.telsaren.brabetor.bone.plugin.api.feature;

/**
 * The entries points in default algorithms<br/>
 * The constant values will be used for the log
 */
public enum AlgorithmStep {

    /**
     * Each constant carries the log name used when a feature runs at this step.
     */
    EQA_Elementary("com.brabetor.plugin.eqa.elementary"),
    EQA_Chainlink("com.brabetor.plugin.eqa.chainlink");

    /**
     * Fixed per constant at declaration; never changes after construction.
     */
    private final String defaultLogName;

    AlgorithmStep(String defaultLogName) {
        this.defaultLogName = defaultLogName;
    }

    public String getDefaultLogName() {
        return this.defaultLogName;
    }

}
