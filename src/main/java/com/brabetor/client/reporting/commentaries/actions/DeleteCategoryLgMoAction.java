/*
 * Removes the selected comment category translation from the set. The button stays off until a
 * translation is selected, and read-only users get no access through the level passed to the base
 * action. The delete acts on the last selected translation.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class DeleteCategoryLgMoAction extends MoAction {

	private final MoSet	moSet;

	public DeleteCategoryLgMoAction(final MoSelectionHandler pMoSelectionHandler, final MoSet pMoSet, final boolean pIsRightReadOnly) {
		super(CommentCategoryLgType.INSTANCE, pMoSelectionHandler, pIsRightReadOnly ? Access.NONE : Access.FULL);

		moSet = pMoSet;

		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
		setEnabled(false);
		pMoSelectionHandler.addListener(CommentCategoryLgType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject pManagedObject) {
				setEnabled(pManagedObject != null);
			}
		});
	}

	public void actionPerformed() {
		final ManagedObject commentCategoryLgMo = selectionHandler.getLastSelectedMo(CommentCategoryLgType.INSTANCE);
		// Deleting fires the post-deletion listeners registered on the set for this type. One of
		// them lets CreateCategoryLgAction re-enable itself for the freed language when it shares
		// this set.
		moSet.delete(commentCategoryLgMo.getKey());
	}

	protected boolean specificallyEnabled() {
		return selectionHandler.getLastSelectedMo(CommentCategoryLgType.INSTANCE) != null;
	}
}
