/*
 * Removes the most recently selected comment LG object from a shared MoSet when the user triggers
 * the delete button. A selection listener on CommentLgType keeps the action enabled only while
 * such an object is selected, and both actionPerformed and specificallyEnabled read the last
 * selection from the same handler.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.resources.IconsResource;

public class DeleteCommentLgMoAction extends MoAction {

	private final MoSet moSet;

	public DeleteCommentLgMoAction(MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly) {
		// A read-only right maps to Access.NONE; otherwise full access is granted for this type.
		super(CommentLgType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.moSet = moSet;

		putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
		// Starts disabled until the first selection event arrives.
		setEnabled(false);

		selectionHandler.addListener(CommentLgType.INSTANCE, new MoSingleSelectionListener(){
			@Override
			public void moSelected(ManagedObject mo) {
				setEnabled(mo != null);
			}
		});
	}

	@Override
	public void actionPerformed() {
		// The selection is read again at click time; with none, the action does nothing.
		ManagedObject commentLgMo = selectionHandler.getLastSelectedMo(CommentLgType.INSTANCE);
		if (commentLgMo == null){
			return;
		}
		moSet.delete(commentLgMo.getKey());
	}

	@Override
	protected boolean specificallyEnabled() {
		return selectionHandler.getLastSelectedMo(CommentLgType.INSTANCE) != null;
	}

}
