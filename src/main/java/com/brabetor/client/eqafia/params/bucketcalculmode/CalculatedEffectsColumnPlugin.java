/*
 * Supplies a segmentation-parameter plugin for the calculated-effects flag. It adds a read-only
 * field showing the segment's default Brinson investment style, a checkbox column per group, and a
 * popup action that clears the flag from the selected group down. handleSegmentationChanges caches
 * the default style that the column relies on: when that default is top-down, every group shows
 * checked and no box can be edited. Otherwise, checking a group flags it and its whole subtree,
 * unchecking writes false and flags its direct children, and a group under a flagged ancestor is
 * locked. All writes go through the shared context into the MoSet passed in.
 */
package com.brabetor.client.eqafia.params.bucketcalculmode;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamContext;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamPlugin;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.internaltypology.TInvestmentStyleType;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

class CalculatedEffectsColumnPlugin implements SegmentationParamPlugin {

	static final String DEFAULT_INVESTMENT_STYLE_COMPONENT_NAME = "defaultInvestmentStyleText";
	private final SegmentationParamContext context;
	private final JTextField defaultInvestmentStyleText;
	/**
	 * Id of the default investment style, filled by handleSegmentationChanges; it stays null until
	 * a segment is selected and is left unchanged when no segment is selected.
	 */
	private Integer defaultInvestmentStyle;

	CalculatedEffectsColumnPlugin(final SegmentationParamContext context) {
		this.defaultInvestmentStyleText = new JTextField();
		this.context = context;

		// The field only displays the default, so it is not editable and is shaded grey.
		this.defaultInvestmentStyleText.setEditable(false);
		this.defaultInvestmentStyleText.setBackground(Color.LIGHT_GRAY);
		this.defaultInvestmentStyleText.setName(DEFAULT_INVESTMENT_STYLE_COMPONENT_NAME);
	}

	@Override
	public void addDefaultValuePanel(final MoDescriptionHandler descriptionHandler, final GUIGridPanelBuilder panelBuilder) {
		panelBuilder.add(descriptionHandler.getName(CalcOptionType.BRINSON_INVESTMENT_STYLE), this.defaultInvestmentStyleText);
	}

	@Override
	public void addGroupParamColumn(final JMoTreeTableBuilder builder, final MoDescriptionHandler descriptionHandler, final MoSet moSet, final MoSelectionHandler moSelectionHandler) {
		builder.addContainmentColumn(descriptionHandler.getName(AttrUdgroupParamType.IS_CALCULATED), new TopDownOrBottomUpContainer(moSet));
	}

	@Override
	public void addRightClickMenuAction(final JMoPopupMenu menu, final JTreeTableScrollPane jMoTreeTable, final MoSet moSet, final MoSelectionHandler moSelectionHandler) {
		final JMoTree moTree = jMoTreeTable.getRightTable().getTree();
		// The action needs the right-hand tree so it can capture and restore the tree state around
		// its model refresh.
		menu.addAction(new UnselectAllAction(moSelectionHandler, moTree, moSet));
	}

	@Override
	public void handleSegmentationChanges(final MoSet moSet) {
		// With no segment selected, the field is blanked.
		String defaultValue = "";
		if (this.context.getSelectedSegmentMo() != null) {

			defaultValue = this.context.getCurrentCalcOptionValueLabel(CalcOptionType.BRINSON_INVESTMENT_STYLE, moSet);
			// isDefaultOptionSetToTopDown reads this cached value, so the column reflects a new
			// segment only after this has run.
			this.defaultInvestmentStyle = this.context.getCurrentCalcOptionValue(CalcOptionType.BRINSON_INVESTMENT_STYLE, moSet);
		}

		this.defaultInvestmentStyleText.setText(defaultValue);
	}

	private class TopDownOrBottomUpContainer implements MoContainer {

		private final MoSet moSet;

		private TopDownOrBottomUpContainer(final MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public boolean isDisplayed(final ManagedObject udGroupMo) {
			return true;
		}

		@Override
		public boolean isEnabled(final ManagedObject udGroupMo) {
			if (CalculatedEffectsColumnPlugin.this.context.isRightReadOnly()) {
				return false;
			}
			// Under a top-down default, every group is already shown as checked, so editing is
			// blocked.
			if (isDefaultOptionSetToTopDown()) {
				return false;
			}

			// The walk starts at the parent, not at the group, so a flagged group stays editable;
			// for example, with A flagged, A can be unchecked while its child B is locked.
			final ManagedObject parentGroupMo = CalculatedEffectsColumnPlugin.this.context.getParentGroup(udGroupMo);
			return !isCurrentOrAncestorCalculated(parentGroupMo);
		}

		@Override
		public boolean contains(final ManagedObject udGroupMo) {
			if (isDefaultOptionSetToTopDown()) {
				return true;
			}

			final ManagedObject attrUdGroupParamMo = CalculatedEffectsColumnPlugin.this.context.findGroupParamMo(udGroupMo, this.moSet);
			if (attrUdGroupParamMo == null) {
				// A group without its own parameter takes its checked state from the nearest
				// ancestor that holds an explicit TRUE.
				return isCurrentOrAncestorCalculated(udGroupMo);
			}
			// A group's own parameter wins over its ancestors, so an explicit false shows as
			// unchecked even under a flagged parent.
			return BooleanUtils.getBoolean(attrUdGroupParamMo.get(AttrUdgroupParamType.IS_CALCULATED));
		}

		@Override
		public void add(final ManagedObject udGroupMo) {
			// Checking writes TRUE on the group and on every descendant, creating parameters where
			// they are missing.
			propagateTopDownToChildren(true, udGroupMo);
			// Repainting is needed because other rows' checked and enabled states depend on this
			// change.
			CalculatedEffectsColumnPlugin.this.context.repaintParentGUI();
		}

		@Override
		public void remove(final ManagedObject udGroupMo) {
			// An explicit false is written, not a cleared value, so the group no longer inherits a
			// checked state from an ancestor.
			CalculatedEffectsColumnPlugin.this.context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.IS_CALCULATED, false, this.moSet);
			// The direct children are flagged so that they still show as checked after their
			// parent is cleared; deeper groups keep their own parameters or inherit from these
			// children.
			ensureDirectChildrenAreCalculated(udGroupMo);
			CalculatedEffectsColumnPlugin.this.context.repaintParentGUI();
		}

		@Override
		public List<ManagedObject> getMos() {
			return Collections.emptyList();
		}

		private void ensureDirectChildrenAreCalculated(final ManagedObject udGroupMo) {

			final MoList directChildren = CalculatedEffectsColumnPlugin.this.context.getDirectChildren(udGroupMo);
			for (final ManagedObject child : directChildren) {
				CalculatedEffectsColumnPlugin.this.context.updateOrCreateGroupParam(child, AttrUdgroupParamType.IS_CALCULATED, true, this.moSet);
			}
		}

		private boolean isDefaultOptionSetToTopDown() {
			// The style counts as top-down only when the cached id equals the id of the top-down
			// style object.
			return TInvestmentStyleType.MO_TOP_DOWN.get(TInvestmentStyleType.ID).equals(CalculatedEffectsColumnPlugin.this.defaultInvestmentStyle);
		}

		/**
		 * Walks up the parent chain recursively, and reaching a null group past the root ends the
		 * walk with false.
		 */
		private boolean isCurrentOrAncestorCalculated(final ManagedObject currentGroupMo) {
			if (currentGroupMo == null) {
				return false;
			}
			final ManagedObject currentParamMo = CalculatedEffectsColumnPlugin.this.context.getGroupParamMo(currentGroupMo, this.moSet);
			// Only an explicit TRUE stops the walk; a false or missing flag moves the check to the
			// parent.
			if (currentParamMo != null && Boolean.TRUE.equals(currentParamMo.get(AttrUdgroupParamType.IS_CALCULATED))) {
				return true;
			} else {
				final ManagedObject parentGroupMo = CalculatedEffectsColumnPlugin.this.context.getParentGroup(currentGroupMo);
				return isCurrentOrAncestorCalculated(parentGroupMo);
			}
		}

		private void propagateTopDownToChildren(final boolean isCalculated, final ManagedObject udGroupMo) {
			// The same value is written on every node of the subtree, depth first, starting with
			// the given group.
			CalculatedEffectsColumnPlugin.this.context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.IS_CALCULATED, isCalculated, this.moSet);

			final MoList children = CalculatedEffectsColumnPlugin.this.context.getDirectChildren(udGroupMo);
			for (final ManagedObject childMo : children) {
				propagateTopDownToChildren(isCalculated, childMo);
			}
		}

	}

	/**
	 * Popup action that writes false on the selected group and on all of its descendants.
	 */
	private class UnselectAllAction extends CustomAbstractAction {
		private final JMoTree moTree;
		private final MoSet moSet;

		private UnselectAllAction(final MoSelectionHandler selectionHandler, final JMoTree moTree, final MoSet moSet) {
			this.moTree = moTree;
			this.moSet = moSet;

			putValue(NAME, ATRResource.getString("bucket.calculation.mode.unselectAll"));
			putValue(SHORT_DESCRIPTION, ATRResource.getString("bucket.calculation.mode.unselectAll"));
			putValue(LONG_DESCRIPTION, ATRResource.getString("bucket.calculation.mode.unselectAll"));

			// Enablement is recomputed on each group selection, and a cleared selection disables
			// the action.
			selectionHandler.addListener(UdGroupType.INSTANCE, new MoSingleSelectionListener() {
				@Override
				public void moSelected(final ManagedObject mo) {
					UnselectAllAction.this.setEnabled(mo != null && specificallyEnabled());
				}
			});
		}

		/**
		 * True only when both a group and a segment are selected and no ancestor of the group
		 * holds an explicit TRUE; the group's own flag is not checked. For example, if parent P is
		 * flagged, selecting its child disables the action.
		 */
		boolean specificallyEnabled() {
			final ManagedObject udGroupMo = CalculatedEffectsColumnPlugin.this.context.getSelectedGroupMo();
			final ManagedObject segmentMo = CalculatedEffectsColumnPlugin.this.context.getSelectedSegmentMo();
			if (udGroupMo != null && segmentMo != null) {
				ManagedObject parentGroupMo = getParentGroupMo(udGroupMo);
				while (parentGroupMo != null) {
					final ManagedObject parentParamMo = CalculatedEffectsColumnPlugin.this.context.getGroupParamMo(parentGroupMo, this.moSet);
					if (parentParamMo != null && Boolean.TRUE.equals(parentParamMo.get(AttrUdgroupParamType.IS_CALCULATED))) {

						return false;
					}
					parentGroupMo = getParentGroupMo(parentGroupMo);
				}
				return true;
			} else {
				return false;
			}
		}

		private ManagedObject getParentGroupMo(final ManagedObject udGroupMo) {
			return CalculatedEffectsColumnPlugin.this.context.getParentGroup(udGroupMo);
		}

		@Override
		public void actionPerformed() {
			final ManagedObject udGroupMo = CalculatedEffectsColumnPlugin.this.context.getSelectedGroupMo();
			clearAllChildrenParam(udGroupMo);
			// The tree state is captured before allTreeChanged and restored after it, so the full
			// model refresh keeps the view the user had.
			final JMoTreeState currentState = this.moTree.getCurrentState();
			this.moTree.getModel().allTreeChanged();
			currentState.restore();
		}

		private void clearAllChildrenParam(final ManagedObject udGroupMo) {
			// Only groups that already have a parameter get false written; no parameter is created
			// for groups that lack one.
			final ManagedObject paramMo = CalculatedEffectsColumnPlugin.this.context.getGroupParamMo(udGroupMo, this.moSet);
			if (paramMo != null) {
				CalculatedEffectsColumnPlugin.this.context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.IS_CALCULATED, false, this.moSet);
			}

			// Recurses through the children, so every descendant of the selected group is visited.
			final MoList children = CalculatedEffectsColumnPlugin.this.context.getDirectChildren(udGroupMo);
			for (final ManagedObject childMo : children) {
				clearAllChildrenParam(childMo);
			}
		}

	}

}
