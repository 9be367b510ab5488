/*
 * Delete button action for fee associations: it sets the shared delete label, icon and tooltips,
 * starts disabled, and when fired passes the most recently selected association to the
 * AssociationManager for removal.
 */
package com.brabetor.client.datamgt.fees.associations.entity;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fees.associations.AssocType;
import com.brabetor.client.datamgt.fees.associations.AssociationManager;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

class DeleteAssociationAction extends CustomAbstractAction {

	private final MoSelectionHandler selectionHandler;
	private final AssociationManager associationManager;
	
	DeleteAssociationAction(AssociationManager associationManager, MoSelectionHandler selectionHandler) {
		this.associationManager = associationManager;
		this.selectionHandler = selectionHandler;	
		
		this.putValue(NAME,ATRResource.getString("button.delete"));
		this.putValue(SMALL_ICON,IconsResource.getImageIcon("button-delete"));//$NON-NLS$
		this.putValue(SHORT_DESCRIPTION,ATRResource.getString("button.delete"));
		this.putValue(LONG_DESCRIPTION,ATRResource.getString("button.delete"));
		// Starts disabled, so it cannot be fired from the UI until setEnabled(true) is called on
		// it.
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed() {
		// The last selected association is passed on as is; nothing here checks that one is
		// selected.
		ManagedObject assocMo = selectionHandler.getLastSelectedMo(AssocType.INSTANCE);
		associationManager.deleteAssociation(assocMo);
	}	
}
