package com.brabetor.metamodel.factset;

/**
 * The different steps a given load could involve regarding messages.
 */
public enum LoadMessageStepEnum {

    /**
     * Import from the vault.
     */
    VAULT_IMPORT,

    /**
     * Pre-processing step.
     */
    PRE_PROCESSOR

}
