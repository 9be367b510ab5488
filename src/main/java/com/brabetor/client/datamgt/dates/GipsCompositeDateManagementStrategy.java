/*
 * Supplies the data, tree lines, listeners and toolbar used to edit the closed-period date of GIPS
 * composites. createMoSet loads alive composites, portfolios, composite lots, lot memberships and
 * every firm except ALL_FIRMS in one batch, while the local set shown in the tree holds only the
 * composites and firms in scope. Selecting a firm, composite or composite lot rebuilds that local
 * set from the entity's firm and composite hierarchy and stores a root line for the top firm.
 * clearSelection, which also runs when the entity mode changes, restores all composites, empties
 * the firms and drops the root line. Both paths end by recomputing through the supplied functor.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class GipsCompositeDateManagementStrategy implements DateManagementStrategy {

	/**
	 * Null until refreshTree builds a hierarchy; clearSelection sets it back to null, and
	 * getRootLine returns whatever is current.
	 */
	private RootLine rootLine;

	@Override
	public MoSet createMoSet(MoAccess moAccess) {
		final Collection<MoQuery> moQueries = new ArrayList<>();
		// Composites are limited by getAliveCompositeConstraints and fetch only id, firm, closed
		// date and parent composite, the fields that buildEntityMoSet and the date column read.
		MoQuery compositeQuery = moAccess.startQuery(GipsCompositeType.INSTANCE, getAliveCompositeConstraints())
				.select(GipsCompositeType.ID)
				.select(GipsCompositeType.FIRM_ID)
				.select(GipsCompositeType.CLOSED_PERIOD_DATE)
				.select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);

		moQueries.add(compositeQuery);

		MoQuery portfolioQuery = moAccess.startQuery(PortfolioType.INSTANCE)
				.select(PortfolioType.NAME)
				.select(PortfolioType.CODE)
				.select(PortfolioType.PORTFOLIO_TYPE);

		moQueries.add(portfolioQuery);

		MoQuery compositeLotQuery = moAccess.startQuery(CompositeLotType.INSTANCE)
				.select(CompositeLotType.ID)
				.select(CompositeLotType.NAME);

		moQueries.add(compositeLotQuery);

		MoQuery compositeLotCompoQuery = moAccess.startQuery(CompositeLotCompoType.INSTANCE)
				.select(CompositeLotCompoType.COMPOSITE_LOT_ID)
				.select(CompositeLotCompoType.COMPOSITE_ID);

		moQueries.add(compositeLotCompoQuery);

		// The ALL_FIRMS entry is left out of the loaded firms, so hierarchies built from this set
		// do not contain it.
		moQueries.add(moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS)).selectAll());

		// All queries run in one call, and their results are merged into a single set in the
		// access locale.
		return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(moQueries.toArray(new MoQuery[moQueries.size()]))).getMoSet();
	}

	@Override
	public MoSet createLocalMoSet(MoSet moSet) {
		// The initial local set holds only composites and portfolios; firms enter it later through
		// resetLocalMoSet or clearSelection.
		return MoSetBuilder.init(moSet.getCurrentLocale())
				.addAll(moSet.getAll(GipsCompositeType.INSTANCE))
				.addAll(moSet.getAll(PortfolioType.INSTANCE))
				.getMoSet();
	}

	@Override
	public ObjectType getObjectType() {
		return GipsCompositeType.INSTANCE;
	}

	@Override
	public AbstractLinesBuilder createDynamicObjectType(MoDescriptionHandler descriptionHandler) {
		return CompositeLockingDateLinesBuilder.init(descriptionHandler, GipsCompositeType.CLOSED_PERIOD_DATE);
	}

	@Override
	public boolean commit(JPanel panel, MoSet moSet, MoAccess moAccess, ChangesVisitor visitor) {
		// The panel and visitor are not consulted; every pending change in moSet is applied with
		// the default audit comment, and the outcome is returned.
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}

	@Override
	public RootLine getRootLine() {
		return rootLine;
	}

	@Override
	public DateColumnManager getDateColumnManager() {
		// A new manager is built on each call, with one column bound to CLOSED_PERIOD_DATE and the
		// second slot left null.
		return new DateColumnManager(new DateColumnManager.DateColumn(GipsCompositeType.CLOSED_PERIOD_DATE, "composite.Locked", "composite.lock", "closed"),
				null);
	}

	@Override
	public void defineOpenPtfAction(OpenPortfolioFrameAction openPtfAction, MoAccess moAccess) {
		OpenPortfolioFrameAction.initForGips(openPtfAction, moAccess);
	}

	@Override
	public void clearSelection(MoSet moSet, MoSet localMoSet, MoSelectionHandler selectionHandler, RefreshTableFunctor recomputeFunctor) {
		selectionHandler.clearSelection(GipsCompositeType.INSTANCE);
		selectionHandler.clearSelection(GipsFirmType.INSTANCE);
		selectionHandler.clearSelection(CompositeLotType.INSTANCE);
		recomputeFunctor.clearSelection();
		// The local set falls back to every loaded composite and no firms, the state a new filter
		// mode starts from.
		localMoSet.reset(new ObjectType[]{GipsCompositeType.INSTANCE}, moSet.getAll(GipsCompositeType.INSTANCE));
		localMoSet.reset(new ObjectType[]{GipsFirmType.INSTANCE}, new ArrayList());
		rootLine = null;

		// Recompute runs last so the table is rebuilt from the reset set and the null root line.
		recomputeFunctor.recompute();
	}

	@Override
	public void initListeners(MoSet moSet, MoSet localMoSet, MoSelectionHandler selectionHandler, RefreshTableFunctor recomputeFunctor) {
		selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
			// Null selections are skipped, so only a real entity rebuilds the tree; going back to
			// the full list is left to clearSelection.
			if (firmMo != null) {
				// The entity type passed picks the branch in buildEntityMoSet.
				refreshTree(firmMo, moSet, localMoSet, TEntityTypeType.FIRM, recomputeFunctor);
			}
		});

		selectionHandler.addListener(CompositeLotType.INSTANCE, (MoSingleSelectionListener) compositeGroupMo -> {
			if (compositeGroupMo != null) {
				// Composite lots are passed as COMPOSITE_GROUP.
				refreshTree(compositeGroupMo, moSet, localMoSet, TEntityTypeType.COMPOSITE_GROUP, recomputeFunctor);
			}
		});

		selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener) compositeMo -> {
			if (compositeMo != null) {
				refreshTree(compositeMo, moSet, localMoSet, TEntityTypeType.COMPOSITE, recomputeFunctor);
			}
		});
	}

	@Override
	public JPanel createFilterPanel(JPanel parentPanel, MoSet localMoSet, MoPanelContext moPanelContext, RefreshTableFunctor recomputeFunctor) {
		// Only these three modes are offered, matching the three selection types watched in
		// initListeners.
		EntitySelectionMode[] entitySelectionComboModel = {
				EntitySelectionMode.FIRM,
				EntitySelectionMode.COMPOSITE,
				EntitySelectionMode.COMPOSITE_LOT};

		MoSet moSet = moPanelContext.getMoSet();
		MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
		MoAccess moAccess = moPanelContext.getMoAccess();
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moPanelContext.getDescriptionHandler(), false);
		EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(
				entitySelectionComboModel,
				editorFactory,
				selectionHandler,
				moAccess,
				parentPanel,
				moSet);

		JComboBox entitySelectionComboBox = entitiesChoicePanelBuilder.getEntitySelectionComboBox();
		entitySelectionComboBox.setName("entitySelectionComboBox");
		// Changing the mode runs clearSelection, so the tree returns to all composites before a
		// new entity is picked.
		entitySelectionComboBox.addActionListener(e -> clearSelection(moSet, localMoSet, selectionHandler, recomputeFunctor));

		JPanel filterPanel = entitiesChoicePanelBuilder.getPanel();
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));

		return filterPanel;
	}

	@Override
	public void completeToolBar(JToolBar treeTableToolbar, SelectedEntities container, MoSet localMoSet,  MoPanelContext moPanelContext, RefreshTableFunctor recomputeFunctor) {
		treeTableToolbar.addSeparator();

		// Both actions act on the shared SelectedEntities container, not on the mo sets.
		SelectAllAction selectAllAction = new SelectAllAction(container);
		treeTableToolbar.add(selectAllAction).setName("selectAll");

		UnselectAllAction unselectAllAction = new UnselectAllAction(container);
		treeTableToolbar.add(unselectAllAction).setName("unselectAll");
	}

	private Constraint getAliveCompositeConstraints() {
		// Ties each composite id to a portfolio id and adds the GIPS composite constraint from
		// PortfolioConstraints.
		return Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), PortfolioConstraints.getGipsCompositeConstraint(false));
	}

	private void refreshTree(ManagedObject entityMo, MoSet moSet, MoSet localMoSet, Integer entityTypeId, RefreshTableFunctor recomputeFunctor) {
		// The hierarchy is built from the full moSet, not the narrowed local set, so an earlier
		// selection does not limit it.
		final MoSet entityMoSet = buildEntityMoSet(entityMo, moSet, entityTypeId);

		resetLocalMoSet(localMoSet, entityMoSet);

		// Root is the first firm in the hierarchy with no parent. It is null when no firm was
		// added, for example for a lot with no composites, and the root line is still built with
		// it.
		ManagedObject rootFirmMo = entityMoSet.find(GipsFirmType.INSTANCE, GipsFirmType.PARENT_ID, null).getFirstOrNull();
		rootLine = new CompositeLockingDateLinesBuilder.FirmRootLine(rootFirmMo);

		recomputeFunctor.clearSelection();
		recomputeFunctor.recompute();
	}

	private MoSet buildEntityMoSet(ManagedObject entityMo, MoSet moSet, Integer entityTypeId) {
		final MoSetBuilder hierarchyMoSetBuilder = MoSetBuilder.init();

		// An entity type matching none of the three branches yields an empty set.
		if (IntegerUtils.equals(entityTypeId, Integer.valueOf(TEntityTypeType.FIRM))) {
			// For a firm, the set receives its ancestor chain, its whole subtree (the firm
			// included) and every composite whose firm lies in that subtree.
			MoList firmDecendantMos = getDecendantMos(entityMo.get(GipsFirmType.ID), GipsFirmType.ID, GipsFirmType.PARENT_ID, moSet);

			hierarchyMoSetBuilder
					.addAll(getAncendantMos(entityMo.get(GipsFirmType.ID), GipsFirmType.ID, GipsFirmType.PARENT_ID, moSet))
					.addAll(firmDecendantMos)
					.addAll(moSet.getAll(GipsCompositeType.INSTANCE, new InMoFilter(
							GipsCompositeType.FIRM_ID, firmDecendantMos.getValues(GipsFirmType.ID))));
		} else if (IntegerUtils.equals(entityTypeId, Integer.valueOf(TEntityTypeType.COMPOSITE))) {

			// For a composite, only the ancestors of its own firm are added, plus the composite's
			// parent chain and all its sub-composites.
			hierarchyMoSetBuilder.addAll(getAncendantMos(entityMo.get(GipsCompositeType.FIRM_ID), GipsFirmType.ID, GipsFirmType.PARENT_ID, moSet))
					.addAll(getAncendantMos(entityMo.get(GipsCompositeType.ID), GipsCompositeType.ID, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, moSet))
					.addAll(getDecendantMos(entityMo.get(GipsCompositeType.ID), GipsCompositeType.ID, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, moSet));
		} else if (IntegerUtils.equals(entityTypeId, Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP))) {
			// Membership rows of the lot give the member composite ids, which are then looked up
			// among the loaded composites.
			MoList compositeLotCompoMos = moSet.getAll(CompositeLotCompoType.INSTANCE,
					new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, entityMo.get(CompositeLotType.ID)));
			MoList allCompo = moSet.getAll(GipsCompositeType.INSTANCE,
					new InMoFilter(GipsCompositeType.ID, compositeLotCompoMos.getValues(CompositeLotCompoType.COMPOSITE_ID)));

			for (ManagedObject compositeMo : allCompo) {
				hierarchyMoSetBuilder.addAll(getAncendantMos(compositeMo.get(GipsCompositeType.ID), GipsCompositeType.ID, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, moSet))
						.addAll(getDecendantMos(compositeMo.get(GipsCompositeType.ID), GipsCompositeType.ID, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, moSet));
			}

			// If the lot has no member composites, no firm ancestors are added.
			if (!allCompo.isEmpty()) {
				// Firm ancestors are taken only from the first member composite's firm.
				hierarchyMoSetBuilder.addAll(getAncendantMos(allCompo.getFirstOrNull().get(GipsCompositeType.FIRM_ID),
						GipsFirmType.ID, GipsFirmType.PARENT_ID, moSet));
			}
		}

		return hierarchyMoSetBuilder.getMoSet();
	}

	private void resetLocalMoSet(MoSet localMoSet, MoSet entityMoSet) {
		// Only composites and firms are reset here; the portfolios in the local set are left as
		// they are.
		localMoSet.reset(new ObjectType[]{GipsCompositeType.INSTANCE}, entityMoSet.getAll(GipsCompositeType.INSTANCE));
		localMoSet.reset(new ObjectType[]{GipsFirmType.INSTANCE}, entityMoSet.getAll(GipsFirmType.INSTANCE));
	}
	/**
	 * Works depth-first: it adds the children of entityId by parentIdField, then each child's own
	 * result, then the entity itself. Example: with 3 under 2 under 1, a call for 1 adds 2, then
	 * the call for 2 (which adds 3, the call for 3, then 2), then 1.
	 */
	private MoList getDecendantMos(Integer entityId, Field entityIdField, LinkField parentIdField, MoSet moSet) {
		MoList entityMos = new MoList();
		MoList childrenMos = moSet.getAll(entityIdField.getObjectType(),
				new MoFieldFilter(parentIdField, entityId));

		if (!childrenMos.isEmpty()) {
			entityMos.addAll(childrenMos);

			for (ManagedObject childMo : childrenMos) {
				entityMos.addAll(getDecendantMos((Integer) childMo.get(entityIdField), entityIdField, parentIdField, moSet));
			}
		}

		MoList entityMo = moSet.find(entityIdField.getObjectType(), entityIdField, entityId);
		entityMos.addAll(entityMo);
		return entityMos;
	}

	/**
	 * Walks up through parentIdField until a parent id is null. Example: 3 under 2 under 1 gives
	 * [3, 2, 1]. The entity must exist in moSet, because its first match is dereferenced.
	 */
	private MoList getAncendantMos(Integer entityId, Field entityIdField, LinkField parentIdField, MoSet moSet) {
		MoList entityMos = moSet.find(entityIdField.getObjectType(), entityIdField, entityId);
		ManagedObject entityMo = entityMos.getFirstOrNull();

		Integer parentId = entityMo.get(parentIdField);

		if (parentId != null) {
			entityMos.addAll(getAncendantMos(parentId, entityIdField, parentIdField, moSet));
		}

		return entityMos;
	}

	/**
	 * Toolbar action that marks every entity in the container as selected through addAll.
	 */
	private static class SelectAllAction extends CustomAbstractAction {
		private final SelectedEntities container;

		private SelectAllAction(SelectedEntities container) {
			super(ActionInfoBuilder.init()
					.withIcon(IconsResource.getImageIcon("selectAll"))
					.withLabel(ATRResource.getString("selectAll"))
					.get());
			this.container = container;
		}

		@Override
		public void actionPerformed() {
			container.addAll();
		}
	}

	/**
	 * Toolbar action that clears the container's selection.
	 */
	private static class UnselectAllAction extends CustomAbstractAction {
		private final SelectedEntities container;

		private UnselectAllAction(SelectedEntities container) {
			super(ActionInfoBuilder.init()
					.withIcon(IconsResource.getImageIcon("unselectAll"))
					.withLabel(ATRResource.getString("unselectAll"))
					.get());
			this.container = container;
		}

		@Override
		public void actionPerformed() {
			container.clearSelection();
		}
	}
}
