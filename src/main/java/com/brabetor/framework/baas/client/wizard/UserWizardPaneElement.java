package com.brabetor.framework.baas.client.wizard;

import com.brabetor.gui.WizardPaneElement;

/**
 * User wizard pane element.
 */
public interface UserWizardPaneElement extends WizardPaneElement {
    /**
     * Gets the edition title of the wizard pane (creation and modification
     * titles could differ)
     *
     * @return The title of the wizard pane for user modifications.
     */
    public abstract String getEditionTitle();

    /**
     * Gets the edition description of the wizard pane (creation and modification
     * descriptions could differ)
     *
     * @return The description of the wizard pane for user modifications.
     */
    public abstract String getEditionDescription();
}
