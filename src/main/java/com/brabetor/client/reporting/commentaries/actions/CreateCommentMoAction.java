/*
 * Adds a new comment under a category in the comment tree. The target is the selected category
 * node, or the parent of a selected comment node; for any other node the action does nothing.
 * CommentCreator builds the comment object and later its translations. This class creates the tree
 * node that links the comment id, category id, category type id and parent node. It then resets
 * the hierarchy, restores the saved tree state, and selects the new node and then the comment.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.utils.CommentCreator;
import com.brabetor.client.reporting.commentaries.utils.PortfolioLanguageCache;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class CreateCommentMoAction extends MoAction {

	private final MoSet							moSet;
	private final MoAccess						moAccess;
	private final JTreeTableScrollPane			treeTable;
	private final HierarchyManager				hierarchyManager;
	private final NextIdProvider				commentNodeNextIdProvider;
	private final CommentCreator				commentCreator;

	public CreateCommentMoAction(final JTreeTableScrollPane pTreeTable, final PortfolioLanguageCache pPortfolioLanguageCache, final HierarchyManager pHierarchyManager,
			final MoSelectionHandler pMoSelectionHandler, final MoSet pMoSet, final MoAccess pMoAccess, final boolean pIsRightReadOnly, final NextIdProvider pCommentNodeNextIdProvider) {
		super(CommentNodeType.INSTANCE, pMoSelectionHandler, pIsRightReadOnly ? Access.NONE : Access.FULL);

		moSet = pMoSet;
		moAccess = pMoAccess;

		treeTable = pTreeTable;
		hierarchyManager = pHierarchyManager;

		commentNodeNextIdProvider = pCommentNodeNextIdProvider;

		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("newComment"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("create.comment"));
		setEnabled(false);
		pMoSelectionHandler.addListener(CommentNodeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject pManagedObject) {
				setEnabled(true);
			}
		});

		// The creator gets the same set, access and language cache as this action, so the comment
		// and its translations land in the same set as the node.
		commentCreator = new CommentCreator(pMoSet, pMoAccess, pPortfolioLanguageCache);
	}

	public void actionPerformed() {
		ManagedObject nodeMo = selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE);

		// a new comment goes under the category of the selected comment
		if (CommentNodeType.isComment(nodeMo)) {
			nodeMo = moSet.findMo(KeyBuilder.createSingle(CommentNodeType.INSTANCE, nodeMo.get(CommentNodeType.PARENT_ID)));
		} else if (!CommentNodeType.isCategory(nodeMo)) {
			return;
		}

		// The tree state is saved before any object is created and reapplied after the hierarchy
		// reset below.
		final JMoTreeTableState state = treeTable.getRightTable().getCurrentState();

		final Integer newCommentId = moAccess.getNextId(CommentType.INSTANCE);
		final Integer categoryId = nodeMo.get(CommentNodeType.CATEGORY_ID);

		final ManagedObject commentMo = commentCreator.createCommentMo(newCommentId, categoryId);

		final Key nodeKey = KeyBuilder.createSingle(CommentNodeType.INSTANCE, commentNodeNextIdProvider.nextId());

		final ManagedObject currentNode = moSet.create(nodeKey);

		moSet.update(nodeKey, CommentNodeType.COMMENT_ID, newCommentId);
		moSet.update(nodeKey, CommentNodeType.CATEGORY_ID, categoryId);
		// The category type and parent come from the category node, so the new node sits directly
		// below that category.
		moSet.update(nodeKey, CommentNodeType.CATEGORY_TYPE_ID, nodeMo.get(CommentNodeType.CATEGORY_TYPE_ID));
		moSet.update(nodeKey, CommentNodeType.PARENT_ID, nodeMo.get(CommentNodeType.ID));
		// The node copies the external code that the creator gave the comment.
		moSet.update(nodeKey, CommentNodeType.EXT_CODE, commentMo.get(CommentType.EXT_CODE));

		hierarchyManager.reset();

		state.restore();

		treeTable.updateUI();
		treeTable.getRightTable().expandAndSelect(currentNode.getKey());

		// Translations are added only after the tree has been refreshed and the new node expanded.
		commentCreator.createCommentLgMos(newCommentId);

		selectionHandler.forceSelect(currentNode);
		selectionHandler.forceSelect(commentMo);
	}

	protected boolean specificallyEnabled() {
		final ManagedObject mo = selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE);
		// Category-type nodes are excluded. Comment and category nodes pass, and actionPerformed
		// then resolves a comment to its category.
		return mo != null && !CommentNodeType.isCategoryType(mo);
	}

}
