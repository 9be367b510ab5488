/*
 * Gives the disclosure dual table a popup menu with one action, which opens the selected row's
 * disclosure as a GIPS disclosure commentary. setSelectedMo enables the action only while a row is
 * selected and passes it that row's DISCLOSURE_ID.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bycomposite;

import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.dualtable.DualJMoPopupMenu;

import javax.swing.JComponent;

class DisclosureDualJMoPopupMenu extends DualJMoPopupMenu {

	private final OpenCommentAction openDiclosureAction;

	DisclosureDualJMoPopupMenu(MoAccess moAccess, JComponent parent, MoSelectionHandler selectionHandler, MoSet moSet) {
		// The action finds the comment through the CommentNodeType comment and category fields.
		openDiclosureAction = new OpenCommentAction(selectionHandler, moAccess, //
				CommentNodeType.COMMENT_ID, CommentNodeType.CATEGORY_ID, CommentaryType.GIPS_DISCLOSURE, moSet);
		add(openDiclosureAction);
	}

	public void setSelectedMo(ManagedObject mo) {
		openDiclosureAction.setEnabled(mo != null);
		// With no selection the action is only disabled; the disclosure ID it held before is not
		// cleared.
		if (mo == null) {
			// no action
			return;
		}
		openDiclosureAction.setSelectedDisclosureId(mo.get(AssocDisclosureType.DISCLOSURE_ID));
	}

}
