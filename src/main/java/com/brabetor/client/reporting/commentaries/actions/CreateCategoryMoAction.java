/*
 * Creates a new comment category and its tree node under the selected category type, then adds one
 * translation row for each technical module language. The selected node supplies the category type
 * id, and the root node of that type (the one with no parent) becomes the new node's parent. The
 * category id comes from the data access, while the node id comes from a separate provider. After
 * the objects are written, the hierarchy is reset, the saved tree state is restored and the new
 * node is expanded and selected. Selection is then forced onto the node and after that onto the
 * category.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;

public class CreateCategoryMoAction extends MoAction {

	private final MoSet							moSet;
	private final MoAccess						moAccess;
	private final JTreeTableScrollPane			treeTable;
	private final HierarchyManager				hierarchyManager;
	private final NextIdProvider				commentNodeNextIdProvider;

	public CreateCategoryMoAction(final JTreeTableScrollPane pTreeTable, final HierarchyManager pHierarchyManager, final MoSelectionHandler pMoSelectionHandler,
			final MoSet pMoSet, final MoAccess pMoAccess, final boolean pIsRightReadOnly, final NextIdProvider pCommentNodeNextIdProvider) {
		// A read-only right maps to no access for comment nodes; otherwise the action gets full
		// access.
		super(CommentNodeType.INSTANCE, pMoSelectionHandler, pIsRightReadOnly ? Access.NONE : Access.FULL);

		moSet = pMoSet;
		moAccess = pMoAccess;

		treeTable = pTreeTable;
		hierarchyManager = pHierarchyManager;

		commentNodeNextIdProvider = pCommentNodeNextIdProvider;

		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("newCategory"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("create.category"));
		setEnabled(false);
		// The button is enabled only while a comment node is selected, and actionPerformed relies
		// on this when it reads the selection without a null check.
		pMoSelectionHandler.addListener(CommentNodeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject pManagedObject) {
				setEnabled(pManagedObject != null);
			}
		});
	}

	public void actionPerformed() {
		final ManagedObject selectedCommentNodeMo = selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE);

		final Integer categoryTypeId = selectedCommentNodeMo.get(CommentNodeType.CATEGORY_TYPE_ID);

		// The tree state is captured before any object is created, so it can be reapplied after
		// the hierarchy reset below.
		final JMoTreeTableState state = treeTable.getRightTable().getCurrentState();

		final Integer newCategoryId = moAccess.getNextId(CommentCategoryType.INSTANCE);
		final Key categoryMoKey = KeyBuilder.createSingle(CommentCategoryType.INSTANCE, newCategoryId);

		final ManagedObject categoryMo = moSet.create(categoryMoKey);

		// The category and its node get the same placeholder code from the resources.
		moSet.update(categoryMoKey, CommentCategoryType.EXT_CODE, ATRResource.getString("newCategoryCode"));
		moSet.update(categoryMoKey, CommentCategoryType.TECH_USER, moAccess.getUserId());
		moSet.update(categoryMoKey, CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, categoryTypeId);

		final int commentNodeId = commentNodeNextIdProvider.nextId();
		final Key nodeKey = KeyBuilder.createSingle(CommentNodeType.INSTANCE, commentNodeId);

		// root node of the same category type
		final MoList categoryTypeNodeMoList = moSet.getAll(CommentNodeType.INSTANCE, new AndFilter(new MoFilter[] { new IsNullFilter(CommentNodeType.PARENT_ID),
				new MoFieldFilter(CommentNodeType.CATEGORY_TYPE_ID, categoryTypeId) }));
		// When no root node exists for the type, the node created below gets no parent id.
		final ManagedObject categoryTypeNodeMo = categoryTypeNodeMoList.getFirstOrNull();

		final ManagedObject currentNode = moSet.create(nodeKey);
		if (categoryTypeNodeMo != null) {
			moSet.update(nodeKey, CommentNodeType.PARENT_ID, categoryTypeNodeMo.get(CommentNodeType.ID));
		}
		moSet.update(nodeKey, CommentNodeType.COMMENT_ID, null);
		moSet.update(nodeKey, CommentNodeType.CATEGORY_ID, newCategoryId);
		moSet.update(nodeKey, CommentNodeType.EXT_CODE, ATRResource.getString("newCategoryCode"));
		moSet.update(nodeKey, CommentNodeType.CATEGORY_TYPE_ID, categoryTypeId);

		hierarchyManager.reset();

		state.restore();

		treeTable.updateUI();
		// Expanding and selecting come after updateUI, so they act on the refreshed tree that now
		// holds the new node.
		treeTable.getRightTable().expandAndSelect(currentNode.getKey());

		createLgMos(newCategoryId);

		// Both selections are forced, the node first, so the category ends up as the last selected
		// object.
		selectionHandler.forceSelect(currentNode);
		selectionHandler.forceSelect(categoryMo);
	}

	/**
	 * Writes one row per technical module language, keyed by category id and ISO code, each
	 * stamped with the current user. For example, three languages give the new category three
	 * rows, and no languages leave it with none.
	 */
	private void createLgMos(final Integer pNewCategoryId) {
		final List<ManagedObject> lgMos = moSet.getAll(TechModuleLangType.INSTANCE);
		final List<String> isoCodes = MoUtils.getValues(lgMos, TechModuleLangType.LANGUAGE_ISO_CODE);
		for (final String isoCode : isoCodes) {
			final Key categoryLgKey = KeyBuilder.init(CommentCategoryLgType.INSTANCE)
					.set(CommentCategoryLgType.ID, pNewCategoryId)
					.set(CommentCategoryLgType.LANGUAGE_ISO_CODE, isoCode)
					.getKey();
			moSet.create(categoryLgKey);
			moSet.update(categoryLgKey, CommentCategoryLgType.TECH_USER, moAccess.getUserId());
		}
	}

	/**
	 * Matches the selection listener: any comment node must be selected.
	 */
	protected boolean specificallyEnabled() {
		return selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE) != null;
	}

}
