/*
 * Presents the user group panel as a user wizard pane, reading separate resource keys for the
 * creation and edition titles and leaving both descriptions empty with no icon.
 */
package com.brabetor.framework.baas.client.wizard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.client.panel.UserGroupPanel;

import javax.swing.Icon;

/**
 * User group wizard pane (second pane of the wizard panel.)
 */
public class UserCreationWizardPaneElement2 extends UserGroupPanel
	implements UserWizardPaneElement {

	/**
	 * Package-private, so only classes in this package can build it; the functor, access and
	 * connection mode pass unchanged to the group panel.
	 */
	UserCreationWizardPaneElement2(
		final UserGroupPanel.ChangeFunctor entityComboBoxChangeFunctor,
		final MoAccess moAccess, UserConnectionMode userConnectionMode) {
		super(entityComboBoxChangeFunctor, moAccess, userConnectionMode);
	}

	public String getTitle() {
		return ATRResource.getString("wizard.description.user");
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
		return ATRResource.getString("wizard.description.modif_user");
	}
}
