/*
 * Swing action that assigns the composite index selected in a table to the UD group selected in a
 * tree table. A listener on each selection updates whether the action is enabled, and the action
 * starts disabled. specificallyEnabled also requires a selected group with no index yet in the
 * AssocProvider, and that group must pass the handler check chosen by isCompoAssignButton. A click
 * hands both selections to the handler's assignIndexMo.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

class AssignIndexMoAction extends MoAction {

	private final MoSelectionHandler treeTableSelectionHandler;
	private final BenchmarkPeriodSettingHandler handler;
	private final AssocProvider assocProvider;
	/**
	 * Chooses which handler check decides specificallyEnabled: the composite check when true, the
	 * official one otherwise.
	 */
	private final boolean isCompoAssignButton;

	public AssignIndexMoAction(
			final MoSelectionHandler tableSelectionHandler,
			final MoSelectionHandler treeTableSelectionHandler,
			final BenchmarkPeriodSettingHandler handler,
			final AssocProvider assocProvider,
			final boolean isRightReadOnly,
			final boolean isCompoAssignButton) {

		// The base action watches CompositeIndexType in the table selection; a read-only right
		// gives it Access.NONE, otherwise Access.FULL.
		super(CompositeIndexType.INSTANCE, tableSelectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);

		this.treeTableSelectionHandler = treeTableSelectionHandler;
		this.handler = handler;
		this.assocProvider = assocProvider;
		this.isCompoAssignButton = isCompoAssignButton;

		this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("left"));
		this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("assign"));
		this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("assign"));


		treeTableSelectionHandler.addListener(UdGroupType.INSTANCE, (MoSingleSelectionListener) selectedUdGroupMo -> {
			// A new group selection enables the action only if an index is already selected in the
			// table.
			setEnabled(getSelectionHandler().getLastSelectedMo(CompositeIndexType.INSTANCE) != null);
		});

		tableSelectionHandler.addListener(CompositeIndexType.INSTANCE, (MoSingleSelectionListener) selectedIndexMo -> {
			setEnabled(selectedIndexMo != null);
		});

		// Stays disabled until one of the listeners above sees a selection.
		this.setEnabled(false);
	}

	protected boolean specificallyEnabled() {

		ManagedObject udGroupMo = this.treeTableSelectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
		if (udGroupMo == null) {

			return false;
		}

		// A group that already has an index for the provider's param cannot receive another one.
		if (this.assocProvider.getAssociatedIndexId(udGroupMo.get(UdGroupType.ID)) != null) {

			return false;
		}

		if (this.isCompoAssignButton) {

			return this.handler.checkIfWeCanAssignCompoIndexToUdGroup(udGroupMo);

		} else {

			return this.handler.checkIfWeCanAssignOfficialIndexToUdGroup(udGroupMo);
		}
	}

	@Override
	public void actionPerformed() {

		ManagedObject indexMo = this.getSelectionHandler().getLastSelectedMo(CompositeIndexType.INSTANCE);
		ManagedObject udGroupMo = this.treeTableSelectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);

		this.handler.assignIndexMo(indexMo, udGroupMo);
	}
}
