/*
 * Row filter for comment-related tables that hides rows whose comment belongs to a category other
 * than the one last selected in the shared MoSelectionHandler. Subclasses only say how to get a
 * comment id from a row. accept then looks that comment up in the MoSet and compares its
 * CATEGORY_ID with the selected category's ID.
 */
package com.brabetor.client.reporting.commentaries.managementcomment;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentType;

abstract class CategoryFilter implements MoFilter {

	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;

	CategoryFilter(MoSelectionHandler selectionHandler, MoSet moSet) {
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
	}

	public boolean accept(ManagedObject commentAssocMo) {
		ManagedObject categoryMo = selectionHandler.getLastSelectedMo(CommentCategoryType.INSTANCE);
		// With no category selected, or a selection without an ID, every row is shown.
		if (categoryMo == null || categoryMo.get(CommentCategoryType.ID) == null) {
			return true;
		}
		Integer commentId = getCommentId(commentAssocMo);
		// A null id or the value -1 also lets the row through, so such rows are never hidden by a
		// category choice.
		if (commentId == null || commentId.intValue() == -1) {
			return true;
		}

		Key commentKey = KeyBuilder.createSingle(CommentType.INSTANCE, commentId);
		ManagedObject commentMo = moSet.getMo(commentKey);

		Integer commentCategoryId = commentMo.get(CommentType.CATEGORY_ID);
		// The row stays only when both ids match: for example, a comment in category 3 passes when
		// category 3 is selected and fails when 4 is selected.
		return Utils.equals(commentCategoryId, categoryMo.get(CommentCategoryType.ID));
	}

	protected abstract Integer getCommentId(ManagedObject mo);

}
