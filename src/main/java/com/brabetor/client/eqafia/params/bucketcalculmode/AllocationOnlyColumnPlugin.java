/*
 * Supplies a segmentation-parameter plugin that adds one checkbox-style containment column to a
 * group tree table, showing and editing each group's allocation-only flag. The plugin keeps only
 * the shared context. The inner container reads the flag through the context's group-parameter
 * lookup and writes it back through updateOrCreateGroupParam, against the MoSet given when the
 * column is built. The other plugin hooks contribute nothing.
 */
package com.brabetor.client.eqafia.params.bucketcalculmode;

import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamContext;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamPlugin;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.param.AttrUdgroupParamType;

import java.util.Collections;
import java.util.List;

class AllocationOnlyColumnPlugin implements SegmentationParamPlugin {

	private final SegmentationParamContext context;

	AllocationOnlyColumnPlugin(final SegmentationParamContext context) {
		this.context = context;
	}

	@Override
	public void addDefaultValuePanel(final MoDescriptionHandler descriptionHandler, final GUIGridPanelBuilder panelBuilder) {
		// Do nothing
	}

	@Override
	public void addGroupParamColumn(final JMoTreeTableBuilder builder, final MoDescriptionHandler descriptionHandler, final MoSet moSet, final MoSelectionHandler moSelectionHandler) {
		// The container is bound to this moSet, so its reads and writes target the same set the
		// table is built from.
		builder.addContainmentColumn(descriptionHandler.getName(AttrUdgroupParamType.IS_ALLOCATION_ONLY), new AllocationOnlyContainer(moSet));
	}

	@Override
	public void addRightClickMenuAction(final JMoPopupMenu menu, final JTreeTableScrollPane jMoTreeTable, final MoSet moSet, final MoSelectionHandler moSelectionHandler) {
		// Do nothing
	}

	@Override
	public void handleSegmentationChanges(final MoSet moSet) {
		// Do nothing
	}

	private class AllocationOnlyContainer implements MoContainer {

		private final MoSet moSet;

		private AllocationOnlyContainer(final MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public boolean isDisplayed(final ManagedObject udGroupMo) {
			return true;
		}

		@Override
		public boolean contains(final ManagedObject udGroupMo) {
			// A group that has no parameter object shows as unchecked instead of being looked into
			// further.
			final ManagedObject attrUdGroupParamMo = AllocationOnlyColumnPlugin.this.context.findGroupParamMo(udGroupMo, this.moSet);
			if (attrUdGroupParamMo == null) {
				return false;
			}
			return BooleanUtils.getBoolean(attrUdGroupParamMo.get(AttrUdgroupParamType.IS_ALLOCATION_ONLY));
		}

		@Override
		public void add(final ManagedObject udGroupMo) {
			// Checking stores TRUE and creates the group's parameter object when it has none.
			AllocationOnlyColumnPlugin.this.context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.IS_ALLOCATION_ONLY, Boolean.TRUE, this.moSet);
		}

		@Override
		public void remove(final ManagedObject udGroupMo) {
			// Unchecking writes null rather than FALSE, and contains then reads that stored value
			// through BooleanUtils.getBoolean.
			AllocationOnlyColumnPlugin.this.context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.IS_ALLOCATION_ONLY, null, this.moSet);
		}

		@Override
		public List<ManagedObject> getMos() {
			// No objects are listed here, because membership is decided per group by contains.
			return Collections.emptyList();
		}

		@Override
		public boolean isEnabled(final ManagedObject mo) {
			// Editing depends only on the context's read-only right, so it is the same for every
			// group.
			return !AllocationOnlyColumnPlugin.this.context.isRightReadOnly();
		}

	}
}
