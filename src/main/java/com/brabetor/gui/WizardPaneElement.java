package com.brabetor.gui;

import javax.swing.Icon;

/**
 * Wizard pane elements are informational objects for wizard data.
 */
public interface WizardPaneElement {

	/** Title of the step.
	 * @return Title of the step.
	 */
	String getTitle();

	/** Description of the step.
	 * @return Description of the step.
	 */
	String getDescription();

	/** Icon for the step.
	 * @return Icon for the step.
	 */
	Icon getIcon();
	
}
