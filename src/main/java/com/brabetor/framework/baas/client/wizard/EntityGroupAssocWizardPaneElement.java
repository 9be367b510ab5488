/*
 * Adapts the entity group association panel as a user wizard pane, adding only the text the wizard
 * shows for it. Titles come from resource keys, both descriptions are empty strings and no icon is
 * supplied.
 */
package com.brabetor.framework.baas.client.wizard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.client.panel.EntityGroupAssocPanel;

import javax.swing.Icon;

class EntityGroupAssocWizardPaneElement extends EntityGroupAssocPanel 
	implements UserWizardPaneElement {

	/**
	 * Access and connection mode are handed unchanged to the panel.
	 */
	EntityGroupAssocWizardPaneElement(MoAccess access, UserConnectionMode mode) {
		super(access, mode);
	}

	public String getTitle() {
		return ATRResource.getString("wizard.title.user_entityGroups");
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
		return ATRResource.getString("wizard.description.user_entityGroups");
	}	
}
