/*
 * Lists group classification segments for selection, filling the hooks of
 * AbstractSelectionMoPanel. loadData() queries segment rows of the group type and their language
 * rows, both limited by DEFAULT_CLASSIF_ID, and puts the same results into two sets. The inherited
 * localMoSetBuilder feeds the table filter and text filter and is reset by refreshPanel().
 * groupingMoSet, built by a second builder, is what getMoSetWithUdSegments() returns. The
 * remaining overrides supply component names and the icon.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.utils.ClassificationMoFilter;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

class GroupSelectionPanel extends AbstractSelectionMoPanel {

	/**
	 * Built by its own builder from the same lists; refreshPanel() resets only the set of
	 * localMoSetBuilder.
	 */
	private MoSet groupingMoSet;

	GroupSelectionPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly, PanelClipboard panelClipboard) {
		super(moSet, moAccess, selectionHandler, isRightReadOnly, panelClipboard);
	}

	@Override
	protected void loadData() {
		// Both conditions must hold: the segment type is GROUP_ID and the ID passes the comparison
		// with DEFAULT_CLASSIF_ID.
		List<ManagedObject> groupingMos = moAccess.runQueries(
				moAccess.startQuery(UdSegmentType.INSTANCE, 
						Constraints.and(
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.GROUP_ID), 
								Constraints.strictlyGreaterThan(
										new ValueOperand(UdSegmentType.DEFAULT_CLASSIF_ID, UdSegmentType.ID)))).selectAll() // ID segmentu větší než ID default klasifikace
				);

		// Adds the join UD_SEGMENT_ID = ID, so only language rows of qualifying group segments are
		// loaded, with the same limit applied to UD_SEGMENT_ID.
		List<ManagedObject> groupingLgMos = moAccess.runQueries(
				moAccess.startQuery(UdSegmentLgType.INSTANCE, 
						Constraints.and(
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.GROUP_ID), 
								Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
								Constraints.strictlyGreaterThan(
										new ValueOperand(UdSegmentType.DEFAULT_CLASSIF_ID, UdSegmentLgType.UD_SEGMENT_ID)))).selectAll() // ID segmentu větší než ID default klasifikace
				);

		// Kept as a builder, so the filters below obtain its set through getMoSet() when they are
		// created.
		localMoSetBuilder = MoSetBuilder.init(moAccess.getLocale())
			.addAll(groupingMos)
			.addAll(groupingLgMos);
		
		groupingMoSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(groupingMos)
				.addAll(groupingLgMos)
				.getMoSet();
	}

	@Override
	protected MoSet getMoSetWithUdSegments() {
		return groupingMoSet;
	}

	@Override
	protected MoFilter createTableFilter(JToggleButton filterToggleButton) {
		// The filter keeps the local set it receives here and looks up groups in it on every
		// accept call.
		return new GroupTableMoFilter(filterToggleButton, localMoSetBuilder.getMoSet(), mainSelectionHandler);
	}

	@Override
	protected MoTableNameRowFilter createTextFilter() {
		return MoTableNameRowFilter.initWithStringifier(localMoSetBuilder.getMoSet(), TypeStringifiers.getStringifier(UdSegmentType.INSTANCE));
	}

	@Override
	protected String getTableName() {
		return "groupSelectionTable";
	}

	@Override
	protected String getTreeName() {
		return "groupSelectionTree";
	}

	@Override
	protected ImageIcon getClassificationIcon() {
		return ClassificationIcons.GROUP_CLASSIFICATION_ICON;
	}

	@Override
	protected void refreshPanel() {
		// Clears the local segment selection before the reset, then refreshes the table against
		// the reset data.
		localSelectionHandler.clearSelection(UdSegmentType.INSTANCE);
		// Group, group-language and hierarchy objects are reset with an empty list; the segment
		// types loaded by loadData() are not in this list.
		localMoSetBuilder.getMoSet().reset(new ObjectType[]{UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE}, Collections.emptyList());

		classificationTable.refresh();
		classificationTable.updateUI();

		// The detail panel is emptied and the split pane revalidated so it lays out again without
		// the old detail.
		detailPanel.removeAll();
		detailPanel.updateUI();
		splitPane.revalidate();
	}

	/**
	 * Table filter driven by a toggle button, checked on every accept call.
	 */
	private static class GroupTableMoFilter extends ClassificationMoFilter {

		private final JToggleButton toggleButton;
		private final MoSet localMoSet;

		GroupTableMoFilter(JToggleButton toggleButton, MoSet localMoSet, MoSelectionHandler mainSelectionHandler) {
			super(mainSelectionHandler);
			this.toggleButton = toggleButton;
			this.localMoSet = localMoSet;
		}

		@Override
		public boolean accept(ManagedObject udSegmentMo) {
			// When pressed, a segment passes only if a UdGroup with the same key exists in the
			// local set; for example, segment ID 7 passes only when the UdGroup with key 7 is
			// present.
			if (toggleButton.isSelected()) {
				ManagedObject udGroupMo = localMoSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, udSegmentMo.get(UdSegmentType.ID)));
				return udGroupMo != null;
			} else {
				// When the toggle is released, every segment passes.
				return true;
			}
		}
	}

	@Override
	protected String getSearchTextFieldName() {
		return "groupTabFilterTextField";
	}

}
