/*
 * Deletes a node from the commentaries tree after a Yes/No confirmation. A node is either a single
 * comment or a whole category with every comment it holds. Each branch first runs a
 * CheckDeletionOperationContext through moAccess. Objects are removed from the shared MoSet only
 * when that check succeeds, and the related LG and reporting-tag association objects are removed
 * with them. Whatever the outcome, actionPerformed resets the hierarchy, clears the selections of
 * five related types and restores the saved tree-table state.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.gips.ReportingTagAssocType;
import com.brabetor.resources.IconsResource;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeleteCommentNodeMoAction extends MoAction {

	private final JPanel parentPanel;
	private final MoAccess moAccess;
	private final JTreeTableScrollPane treeTable;
	private final HierarchyManager hierarchyManager;
	private final MoSet moSet;

	public DeleteCommentNodeMoAction(JTreeTableScrollPane treeTable, HierarchyManager hierarchyManager, MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly, JPanel parentPanel, MoAccess moAccess) {
		// A read-only right maps to Access.NONE; otherwise full access is granted for the node
		// type.
		super(CommentNodeType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.treeTable = treeTable;
		this.hierarchyManager = hierarchyManager;
		this.moSet = moSet;
		this.parentPanel = parentPanel;
		this.moAccess = moAccess;

		setEnabled(false);
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
		selectionHandler.addListener(CommentNodeType.INSTANCE, new MoSingleSelectionListener(){
			@Override
			public void moSelected(ManagedObject mo) {
				setEnabled(true);
			}
		});
	}

	@Override
	public void actionPerformed() {
		ManagedObject commentNodeMo = selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE);
		// The view state is captured before anything is deleted so the finally block can restore
		// it after the hierarchy has been rebuilt.
		JMoTreeTableState state = treeTable.getRightTable().getCurrentState();
		boolean isCategory = CommentNodeType.isCategory(commentNodeMo);
		// Answering No or closing the dialog stops here with nothing changed.
		if (!confirmDeletionWithPopupDialog(isCategory, commentNodeMo)){
			return;
		}

		try {
			if (isCategory) {
				deleteCategoryNodeMo(commentNodeMo);
			} else {
				deleteCommentNodeMo(commentNodeMo);
			}
		} finally {
			// This runs even when the check fails or a deletion throws. The hierarchy is reset and
			// the selections for the node, category, category LG, comment and comment LG types are
			// cleared, since any of them may point at removed objects. The state is restored only
			// after the reset so that it applies to the rebuilt tree.
			hierarchyManager.reset();
			selectionHandler.clearSelection(CommentNodeType.INSTANCE);
			selectionHandler.clearSelection(CommentCategoryType.INSTANCE);
			selectionHandler.clearSelection(CommentCategoryLgType.INSTANCE);
			selectionHandler.clearSelection(CommentType.INSTANCE);
			selectionHandler.clearSelection(CommentLgType.INSTANCE);
			state.restore();
			treeTable.updateUI();
		}
	}

	/**
	 * Builds a localized question for a category or a comment, filling in the node's EXT_CODE.
	 * Returns true only when the user picks Yes.
	 */
	private boolean confirmDeletionWithPopupDialog(boolean isCategory, ManagedObject commentNodeMo) {
		String deleteConfirmationQuestion;
		if (isCategory) {
			deleteConfirmationQuestion = Message.info("msg.delete.comment.category.question")
					.set("COMMENT_CATEGORY_CODE", commentNodeMo.get(CommentNodeType.EXT_CODE))
					.format(MessageParamStringifier.NULL);
		} else {
			deleteConfirmationQuestion = Message.info("msg.delete.comment.question").set("COMMENT_CODE", commentNodeMo.get(CommentNodeType.EXT_CODE)).format(MessageParamStringifier.NULL);
		}
		int returnValue = JOptionPane.showConfirmDialog(parentPanel,
				deleteConfirmationQuestion,
				ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Closing the dialog returns CLOSED_OPTION and counts as No.
		return JOptionPane.YES_OPTION == returnValue;
	}

	/**
	 * Deletes one comment. The node's COMMENT_ID gives the CommentType key, and the deletion check
	 * runs on that key alone. On success, the comment's LGs, its tag associations, the comment and
	 * finally the node are removed, in that order.
	 */
	private void deleteCommentNodeMo(ManagedObject commentNodeMo) {
		Integer commentId = commentNodeMo.get(CommentNodeType.COMMENT_ID);

		ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE, commentId));
		CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(CommentType.INSTANCE,
				moAccess.getDescriptionHandler(), BrabetorTypesRepository.get(),
				new MoOperationErrorCallbackDialog(parentPanel)).addKey(commentMo.getKey()).showMessage(new ShowMessagesDialog(parentPanel))
				//Ignore comment LGs & assoc because they will be deleted with de associated disclosure
				.setIgnoredLinks(Arrays.<LinkField>asList(CommentLgType.ID, ReportingTagAssocType.DISCLOSURE_ID));
		// runOperation reports errors through the callback dialog and messages through
		// ShowMessagesDialog, then leaves its outcome in the context's result status.
		moAccess.runOperation(operationContext);

		boolean status = operationContext.getResultStatus();
		// When the check fails, nothing is removed and the node stays in the tree.
		if (status) {
			//Delete comment Lgs
			List<ManagedObject> lgMos = moSet.getAll(CommentLgType.INSTANCE, new MoFieldFilter(CommentLgType.ID, commentId));
			for (ManagedObject lgMo : lgMos) {
				moSet.delete(lgMo.getKey());
			}
			//Delete commentary assoc
			MoList assocMos = moSet.getAll(ReportingTagAssocType.INSTANCE, new MoFieldFilter(ReportingTagAssocType.DISCLOSURE_ID, commentId));
			for (ManagedObject assocMo : assocMos) {
				moSet.delete(assocMo.getKey());
			}

			//Delete comment MO
			moSet.delete(commentMo.getKey());
			//Delete comment node MO
			moSet.delete(commentNodeMo.getKey());
		}
	}

	/**
	 * Everything depends on the combined check in deleteCommentMosFromCategory. Only when it
	 * passes are the category LGs, the category object and the node removed. A failed check
	 * deletes nothing.
	 */
	private void deleteCategoryNodeMo(ManagedObject commentNodeMo) {
		Integer categoryId = commentNodeMo.get(CommentNodeType.CATEGORY_ID);
		//Delete comments
		boolean isDeleted = deleteCommentMosFromCategory(categoryId);
		if (isDeleted) {
			//Delete category LGs
			deleteCategoryLgMos(categoryId);

			//Delete category MO
			moSet.delete(KeyBuilder.createSingle(CommentCategoryType.INSTANCE, categoryId));
			//Delete comment node MO
			moSet.delete(commentNodeMo.getKey());
		}

	}

	/**
	 * Removes every category LG whose ID link equals the category id; with none found, the loop
	 * does nothing.
	 */
	private void deleteCategoryLgMos(Integer categoryId) {
		List<ManagedObject> categoryLgMoToDeletes = moSet.getAll(CommentCategoryLgType.INSTANCE,
				new MoFieldFilter(CommentCategoryLgType.ID, categoryId));
		for (ManagedObject categoryLgMoToDelete : categoryLgMoToDeletes) {
			moSet.delete(categoryLgMoToDelete.getKey());
		}
	}

	/**
	 * Search for comments linked to categoryId, launch operation to check if they can be deleted, delete LG too.
	 * If no comment exist in this category, check if categoryMo can be deleted
	 * @param categoryId of the category which comments will be deleted
	 * @return true if the deletion is possible
	 */
	private boolean deleteCommentMosFromCategory(Integer categoryId) {
		// Example: if the category's nodes carry comment ids 4 and 7, the list is [4, 7] and the
		// check runs on two CommentType keys. With no comment nodes the list is empty, and the
		// check targets the category key itself instead.
		List<Integer> commentIds = getCommentIdsInCategory(categoryId);
		CheckDeletionOperationContext operationContext;
		if(commentIds.isEmpty()) {
			//No comment on this category
			operationContext = CheckDeletionOperationContext.init(CommentCategoryType.INSTANCE,
					moAccess.getDescriptionHandler(), BrabetorTypesRepository.get(),
					new MoOperationErrorCallbackDialog(parentPanel));
			operationContext.addKey(KeyBuilder.createSingle(CommentCategoryType.INSTANCE, categoryId));
		} else {
			operationContext = CheckDeletionOperationContext.init(CommentType.INSTANCE,
					moAccess.getDescriptionHandler(), BrabetorTypesRepository.get(),
					new MoOperationErrorCallbackDialog(parentPanel));
			for (Integer commentId : commentIds) {
				Key key = KeyBuilder.createSingle(CommentType.INSTANCE, commentId);
				operationContext.addKey(key);
			}
		}
		//Ignore comment LG, category LG and assoc because they will be deleted with the deletion of de associated comment.
		operationContext.showMessage(new ShowMessagesDialog(parentPanel)).setIgnoredLinks(Arrays.<LinkField>asList(CommentLgType.ID,
				CommentCategoryLgType.ID, ReportingTagAssocType.DISCLOSURE_ID));
		moAccess.runOperation(operationContext);

		// The same status is returned to deleteCategoryNodeMo, which uses it to decide whether the
		// category itself is removed.
		boolean status = operationContext.getResultStatus();
		if (status) {
			//Delete comment LGs' mos
			List<ManagedObject> commentLgMoToDeletes = moSet.getAll(CommentLgType.INSTANCE,
					new InMoFilter(CommentLgType.ID, commentIds));

			for (ManagedObject commentLgMoToDelete : commentLgMoToDeletes) {
				moSet.delete(commentLgMoToDelete.getKey());
			}

			//Delete comments' mos
			List<ManagedObject> commentMoToDeletes = moSet.getAll(CommentType.INSTANCE,
					new InMoFilter(CommentType.ID, commentIds));

			for (ManagedObject commentMoToDelete : commentMoToDeletes) {
				moSet.delete(commentMoToDelete.getKey());
			}
			//Delete commentary assoc for these comments.
			MoList assocMos = moSet.getAll(ReportingTagAssocType.INSTANCE, new InMoFilter(ReportingTagAssocType.DISCLOSURE_ID, commentIds));
			for (ManagedObject assocMo : assocMos) {
				moSet.delete(assocMo.getKey());
			}
		}
		return status;
	}

	/**
	 * Keeps only nodes of this category that have a non-null COMMENT_ID, then extracts those
	 * COMMENT_ID values.
	 */
	private List<Integer> getCommentIdsInCategory(Integer categoryId) {
		List<ManagedObject> nodeMos = moSet.getAll(CommentNodeType.INSTANCE, new AndFilter(new MoFieldFilter(
				CommentNodeType.CATEGORY_ID, categoryId), new IsNotNullFilter(CommentNodeType.COMMENT_ID)
		));

		return MoUtils.getValues(nodeMos, CommentNodeType.COMMENT_ID);
	}

	@Override
	protected boolean specificallyEnabled() {
		ManagedObject commentNodeMo = selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE);
		// Nodes that isCategoryType accepts are never enabled by this check; otherwise the action
		// is enabled exactly when a node is selected.
		if(CommentNodeType.isCategoryType(commentNodeMo)){
			return false;
		}
		return commentNodeMo != null;
	}
}
