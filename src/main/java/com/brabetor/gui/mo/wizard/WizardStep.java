/*
 * Names one wizard step and builds its panel from the shared context.
 */
package com.brabetor.gui.mo.wizard;

/**
 * Interface für einen Step.
 * 
 */
public interface WizardStep {

    String getStepName();
    
    AbstractJMoWizardInternalPanel create(final JMoWizardContext jMoWizardContext);

}
