/*
 * Wraps the profile association panel as a user wizard pane; the creation and edition titles read
 * the same resource key, while both descriptions are empty and the icon is null.
 */
package com.brabetor.framework.baas.client.wizard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.client.panel.ProfileAssocPanel;

import javax.swing.Icon;

public class ProfileAssocWizardPaneElement extends ProfileAssocPanel 
	implements UserWizardPaneElement {

	/**
	 * Both arguments, including isGipsAlone, pass straight to the panel.
	 */
	public ProfileAssocWizardPaneElement(
		boolean isGipsAlone, MoAccess access) {
		super(isGipsAlone, access);
	}

	public String getTitle() {
		return ATRResource.getString("wizard.description.user_profiles");
	}

	public String getDescription() {
		return "";
	}

	public Icon getIcon() {
		return null;
	}

	public String getEditionDescription() {
		return "";
	}

	public String getEditionTitle() {
		return ATRResource.getString("wizard.description.user_profiles");
	}
}
