/*
 * Popup menu for a dual table offering a single action that opens the disclosure of the selected
 * row; setSelectedMo keeps the action's enabled state and target in step with the selection.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.dualtable.DualJMoPopupMenu;

import javax.swing.JComponent;

class DisclosureFootNoteDualJMoPopupMenu extends DualJMoPopupMenu {

	private final OpenCommentAction openDiclosureAction;

	DisclosureFootNoteDualJMoPopupMenu(MoAccess moAccess, JComponent parent, MoSelectionHandler selectionHandler, MoSet moSet) {
		// The action is bound to the disclosure-and-footnote commentary type, so opened comments
		// use that type.
		openDiclosureAction = new OpenCommentAction(selectionHandler, moAccess, CommentNodeType.COMMENT_ID, CommentNodeType.CATEGORY_ID, CommentaryType.DISCLOSURE_AND_FOOT_NOTE, moSet);
		add(openDiclosureAction);
	}

	public void setSelectedMo(ManagedObject mo) {
		openDiclosureAction.setEnabled(mo != null);
		// With no row selected the action is disabled and keeps its previous disclosure id.
		if (mo == null) {
			return;
		}
		openDiclosureAction.setSelectedDisclosureId(mo.<Integer> get(AssocDisclosureFootNoteType.DISCLOSURE_ID));
	}
}
