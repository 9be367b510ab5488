/*
 * Turns the comment category types, categories and comments in a MoSet into in-memory CommentNode
 * objects, links the parentless ones to a synthetic root and builds a HierarchyManager over them.
 * getTreePanel then gives that manager to a new CategoriesAndCommentariesTreePanel. All of this
 * runs in the constructor, and the order matters. Category-type nodes are built before category
 * nodes, and category nodes before comment nodes, because each level looks up its parent in the
 * previous list. The nodes must also be in the MoSet before root associations query it for nodes
 * without a parent. The CategoryHandler supplies the category-type filter, while
 * CommentaryStatusFilter reads the status last selected in the shared selection handler each time
 * it is asked.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.ComparatorProviderSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAndCommentsTreePanelBuilder {

	/**
	 * Created by createRootMo with ROOT_ID and passed to HierarchyManagerBuilder.get as the top of
	 * the tree.
	 */
	private ManagedObject rootMo;

	/**
	 * Used both as the root object's id and as the parent side of every root association, so the
	 * two must match.
	 */
	private static final int ROOT_ID = -1;

	private final MoSet moSet;

	private final MoAccess moAccess;

	private final MoSelectionHandler selectionHandler;

	/**
	 * Asked for one id per node across all three levels, in the order category types, categories,
	 * comments.
	 */
	private final NextIdProvider commentNodeNextIdProvider;

	private final CategoryHandler categoryHandler;

	/**
	 * Optional; when it is left null, the panel shows no audit button column.
	 */
	private ActionConverter auditActionConverter;

	private HierarchyManager hierarchyManager;

	public static CategoriesAndCommentsTreePanelBuilder init(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
		NextIdProvider commentNodeNextIdProvider, CategoryHandler categoryHandler) {
		return new CategoriesAndCommentsTreePanelBuilder(moSet, moAccess, selectionHandler, commentNodeNextIdProvider, categoryHandler);
	}

	private CategoriesAndCommentsTreePanelBuilder(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, NextIdProvider commentNodeNextIdProvider,
			CategoryHandler categoryHandler) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.commentNodeNextIdProvider = commentNodeNextIdProvider;
		this.categoryHandler = categoryHandler;

		// createNodes must run first, because createHierarchyManager finds the root's children by
		// querying the MoSet for CommentNode objects with a null PARENT_ID.
		createNodes();
		createHierarchyManager();
	}

	/**
	 * This must be called before getTreePanel, because the panel reads the converter only while it
	 * is being built.
	 */
	public CategoriesAndCommentsTreePanelBuilder setAuditActionConverter(ActionConverter auditActionConverter) {
		this.auditActionConverter = auditActionConverter;
		return this;
	}

	/**
	 * Each call builds a new panel, and every panel shares this builder's single hierarchy manager
	 * and node set.
	 */
	public CategoriesAndCommentariesTreePanel getTreePanel() {
		return new CategoriesAndCommentariesTreePanel(moSet, moAccess, selectionHandler, hierarchyManager, auditActionConverter, categoryHandler);
	}

	public HierarchyManager getHierarchyManager() {
		return hierarchyManager;
	}

	private void createHierarchyManager() {
		createRootAssociations();

		MoFilter categoryTypeMoFilter = categoryHandler.getCategoryTypeMoFilter();

		CommentaryStatusFilter commentaryStatusFilter = new CommentaryStatusFilter(moSet, selectionHandler);

		// The first declaration hangs the top nodes under the root through HierarchyAssocType
		// associations, and the second follows PARENT_ID links between CommentNode objects. The
		// status filter is combined with the category-type filter only in the second declaration,
		// which is where category and comment nodes are reached.
		hierarchyManager = HierarchyManagerBuilder.init(moSet)
			.declare(HierarchyRootType.ID, CommentNodeType.ID, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID, MoFilter.ALL, categoryTypeMoFilter)
			.registerSorter(HierarchyRootType.INSTANCE, new ComparatorProviderSorter(moSet, moAccess.getDescriptionHandler()))
			.declare(CommentNodeType.ID, CommentNodeType.PARENT_ID, categoryTypeMoFilter, new AndFilter(categoryTypeMoFilter, commentaryStatusFilter))
			.registerSorter(CommentNodeType.INSTANCE, new ComparatorProviderSorter(moSet, moAccess.getDescriptionHandler()))
			.get(rootMo);
	}

	private void createNodes() {
		List<ManagedObject> categoryTypeNodeMos = createCategoryTypeNodeMos();
		List<ManagedObject> categoryNodeMos = createCategoryNodeMos(categoryTypeNodeMos);
		List<ManagedObject> commentNodeMos = createCommentNodeMos(categoryNodeMos);

		List<ManagedObject> nodeMos = new ArrayList<>();
		nodeMos.addAll(categoryTypeNodeMos);
		nodeMos.addAll(categoryNodeMos);
		nodeMos.addAll(commentNodeMos);
		// Category-type nodes, category nodes and comment nodes are given to moSet.reset together
		// for the CommentNode type.
		moSet.reset(new ObjectType[] { CommentNodeType.INSTANCE }, nodeMos);
	}

	private List<ManagedObject> createCategoryTypeNodeMos() {
		List<ManagedObject> categoryTypeNodeMos = new ArrayList<ManagedObject>();

		MoStringifier commentCategoryTypeStringifier = TypeStringifiers.getStringifier(TCommentCategoryTypeType.INSTANCE);
		MoList commentCategoryTypeMos = moSet.getAll(TCommentCategoryTypeType.INSTANCE);
		for (ManagedObject commentCategoryTypeMo : commentCategoryTypeMos) {
			// Category-type nodes get a null PARENT_ID and a null COMMENT_ID, and they set no
			// CATEGORY_ID, so CommentNodeType.isCategoryType returns true for them and
			// createRootAssociations attaches them to the root.
			categoryTypeNodeMos.add(ManagedObjectBuilder.init(CommentNodeType.INSTANCE)
				.set(CommentNodeType.ID, commentNodeNextIdProvider.nextId())
				.set(CommentNodeType.PARENT_ID, null)
				.set(CommentNodeType.COMMENT_ID, (Integer) null)
				.set(CommentNodeType.EXT_CODE, commentCategoryTypeStringifier.toString(commentCategoryTypeMo, moSet))
				.set(CommentNodeType.CATEGORY_TYPE_ID, commentCategoryTypeMo.get(TCommentCategoryTypeType.ID))
				.getMo());
		}
		return categoryTypeNodeMos;
	}

	private List<ManagedObject> createCommentNodeMos(List<ManagedObject> categoryNodeMos) {
		List<ManagedObject> commentNodeMos = new ArrayList<ManagedObject>();

		List<ManagedObject> commentMos = moSet.getAll(CommentType.INSTANCE);
		for (ManagedObject commentMo : commentMos) {
			Integer commentId = commentMo.get(CommentType.ID);
			Integer categoryId = commentMo.get(CommentType.CATEGORY_ID);

			ManagedObjectBuilder commentNodeMoBuilder = ManagedObjectBuilder.init(CommentNodeType.INSTANCE)
				.set(CommentNodeType.ID, commentNodeNextIdProvider.nextId())
				.set(CommentNodeType.COMMENT_ID, commentId)
				.set(CommentNodeType.CATEGORY_ID, categoryId)
				.set(CommentNodeType.EXT_CODE, commentMo.get(CommentType.EXT_CODE));
			// The parent is the first category node whose CATEGORY_ID equals the comment's
			// category. For example, a comment in category 7 whose category node has ID 12 gets
			// PARENT_ID 12 and copies that node's CATEGORY_TYPE_ID.
			MoList categoryNodeParentMos = MoUtils.filter(categoryNodeMos, new MoFieldFilter(CommentNodeType.CATEGORY_ID, categoryId));

			ManagedObject categoryNodeParentMo = categoryNodeParentMos.getFirstOrNull();
			// When no category node matches, PARENT_ID is never set, so the comment node is one of
			// those that createRootAssociations queries for with a null PARENT_ID.
			if (categoryNodeParentMo != null) {
				commentNodeMoBuilder.set(CommentNodeType.PARENT_ID, categoryNodeParentMo.get(CommentNodeType.ID));
				commentNodeMoBuilder.set(CommentNodeType.CATEGORY_TYPE_ID, categoryNodeParentMo.get(CommentNodeType.CATEGORY_TYPE_ID));
			}

			// The short definition is looked up by comment id and the language of moAccess's
			// locale; if there is no row for that language, SHORT_DEFINITION is left unset.
			ManagedObject commentLgMo = moSet.findMo(KeyBuilder.init(CommentLgType.INSTANCE)
				.set(CommentLgType.ID, commentId)
				.set(CommentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale()
					.getLanguage())
				.getKey());
			if (commentLgMo != null) {
				commentNodeMoBuilder.set(CommentNodeType.SHORT_DEFINITION, commentLgMo.get(CommentLgType.SHORT_DEFINITION));
			}
			commentNodeMos.add(commentNodeMoBuilder.getMo());
		}
		return commentNodeMos;
	}

	private List<ManagedObject> createCategoryNodeMos(List<ManagedObject> categoryTypeNodeMos) {
		List<ManagedObject> commentNodeMos = new ArrayList<ManagedObject>();

		List<ManagedObject> commentCategoryMos = moSet.getAll(CommentCategoryType.INSTANCE);
		for (ManagedObject commentCategoryMo : commentCategoryMos) {
			Integer categoryId = commentCategoryMo.get(CommentCategoryType.ID);
			Integer categoryTypeId = commentCategoryMo.get(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID);

			// The parent is the category-type node whose CATEGORY_TYPE_ID matches the category's
			// type. If no such node exists, the category is left without a PARENT_ID.
			ManagedObject categoryTypeNodeMo = MoUtils.findMo(categoryTypeNodeMos, new MoFieldFilter(CommentNodeType.CATEGORY_TYPE_ID, categoryTypeId));

			ManagedObjectBuilder commentNodeMoBuilder = ManagedObjectBuilder.init(CommentNodeType.INSTANCE)
				.set(CommentNodeType.ID, commentNodeNextIdProvider.nextId())
				.set(CommentNodeType.COMMENT_ID, (Integer) null)
				.set(CommentNodeType.EXT_CODE, commentCategoryMo.get(CommentCategoryType.EXT_CODE));

			if (categoryTypeNodeMo != null) {
				commentNodeMoBuilder.set(CommentNodeType.PARENT_ID, categoryTypeNodeMo.get(CommentNodeType.ID));
			}

			ManagedObject commentCategoryLgMo = moSet.findMo(KeyBuilder.init(CommentCategoryLgType.INSTANCE)
				.set(CommentCategoryLgType.ID, categoryId)
				.set(CommentCategoryLgType.LANGUAGE_ISO_CODE, moAccess.getLocale()
					.getLanguage())
				.getKey());
			if (commentCategoryLgMo != null) {
				commentNodeMoBuilder.set(CommentNodeType.SHORT_DEFINITION, commentCategoryLgMo.get(CommentCategoryLgType.SHORT_DEFINITION));
			}
			// A non-null CATEGORY_ID together with a null COMMENT_ID is what makes
			// CommentNodeType.isCategory return true for this node.
			commentNodeMoBuilder.set(CommentNodeType.CATEGORY_ID, categoryId);
			commentNodeMoBuilder.set(CommentNodeType.CATEGORY_TYPE_ID, categoryTypeId);
			commentNodeMos.add(commentNodeMoBuilder.getMo());
		}
		return commentNodeMos;
	}

	private void createRootAssociations() {
		createRootMo();

		// This query finds the category-type nodes plus any category or comment node whose parent
		// lookup found nothing.
		List<ManagedObject> commentNodeMos = moSet.getAll(CommentNodeType.INSTANCE, new IsNullFilter(CommentNodeType.PARENT_ID));

		for (ManagedObject commentNodeMo : commentNodeMos) {
			// Each association links ROOT_ID to the node's ID, which is how the first hierarchy
			// declaration reaches the top nodes.
			moSet.create(HierarchyAssocType.createAssociation(ROOT_ID, commentNodeMo.get(CommentNodeType.ID)).getKey());
		}
	}

	private void createRootMo() {
		rootMo = HierarchyRootType.createRoot("-", ROOT_ID); //-nls
	}

	// Overridable

	public interface CategoryHandler {

		/**
		 * Returns the filter that the builder applies to both hierarchy declarations, so nodes it
		 * rejects do not appear in the tree.
		 */
		MoFilter getCategoryTypeMoFilter();

		/**
		 * When true, the panel adds the status filter combo below the tree.
		 */
		boolean allowsCommentEdition();
	}

	// Keeps category types, categories, and comments matching the selected status

	private static class CommentaryStatusFilter implements MoFilter {

		private final MoSet moSet;

		private final MoSelectionHandler selectionHandler;

		private CommentaryStatusFilter(MoSet moSet, MoSelectionHandler selectionHandler) {
			this.moSet = moSet;
			this.selectionHandler = selectionHandler;
		}

		@Override
		public boolean accept(ManagedObject commentNodeMo) {

			// Category-type and category nodes always pass, so the tree structure stays in place
			// even when none of their comments match the status.
			if (CommentNodeType.isCategoryType(commentNodeMo)) {
				return true;
			}

			if (CommentNodeType.isCategory(commentNodeMo)) {
				return true;
			}

			// When no status has been selected, every comment passes.
			ManagedObject statusMo = selectionHandler.getLastSelectedMo(TCommentStatusType.INSTANCE);
			if (statusMo == null) {
				return true;
			}

			// The node's COMMENT_ID link is resolved to its comment, and that comment's STATUS_ID
			// is compared with the selected status's ID. For example, with status 3 selected, a
			// comment with STATUS_ID 2 is hidden.
			ManagedObject commentMo = MoLinkUtils.findTargetMo(commentNodeMo, CommentNodeType.COMMENT_ID, moSet);
			return Utils.equals(commentMo.get(CommentType.STATUS_ID), statusMo.get(TCommentStatusType.ID));

		}

	}

}
