/*
 * Insertion tab listing segment objects, copied with their language objects from the main set into
 * a local builder on load. Its table filter hides the segment currently being edited and, when the
 * toggle is on, keeps only segments whose id matches a group key in the local set; otherwise it
 * defers to the inherited classification filter. refreshPanel clears the local segment selection,
 * resets the group, group language and hierarchy types in the local set, and redraws the table and
 * detail area.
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
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

class ClassificationSelectionPanel extends AbstractSelectionMoPanel {

	ClassificationSelectionPanel(MoSet moSet, MoAccess moAccess,
			MoSelectionHandler selectionHandler, boolean isRightReadOnly,
			PanelClipboard panelClipboard) {
		super(moSet, moAccess, selectionHandler, isRightReadOnly, panelClipboard);
	}

	@Override
	protected void loadData() {
		// The builder is replaced on each load and starts from the access locale; only segment and
		// segment language objects are copied from the main set.
		localMoSetBuilder = MoSetBuilder.init(moAccess.getLocale())
				.addAll(mainMoSet.getAll(UdSegmentType.INSTANCE))
				.addAll(mainMoSet.getAll(UdSegmentLgType.INSTANCE));
	}

	@Override
	protected String getTableName() {
		return "classificationSelectionTable";
	}

	@Override
	protected String getTreeName() {
		return "classificationSelectionTree";
	}

	@Override
	protected MoFilter createTableFilter(JToggleButton filterToggleButton) {
		return new ClassificationTableMoFilter(filterToggleButton,
				localMoSetBuilder.getMoSet(), mainSelectionHandler);
	}

	@Override
	protected MoSet getMoSetWithUdSegments() {
		return mainMoSet;
	}

	@Override
	protected ImageIcon getClassificationIcon() {
		return ClassificationIcons.ClASSIFICATION_ICON;
	}

	@Override
	protected void refreshPanel() {
		localSelectionHandler.clearSelection(UdSegmentType.INSTANCE);

		// The three group-related types are reset with an empty list; the toggled filter looks
		// groups up in this same local set.
		localMoSetBuilder.getMoSet().reset(
				new ObjectType[] { UdGroupType.INSTANCE,
						UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE },
				Collections.emptyList());

		classificationTable.refresh();
		// The detail area is emptied and redrawn, then the split pane is revalidated so its layout
		// reflects the removed content.
		detailPanel.removeAll();
		detailPanel.updateUI();
		splitPane.revalidate();
	}

	private class ClassificationTableMoFilter extends ClassificationMoFilter {

		private final JToggleButton toggleButton;

		private final MoSet localMoSet;

		ClassificationTableMoFilter(JToggleButton toggleButton, MoSet localMoSet,
				MoSelectionHandler mainSelectionHandler) {
			super(mainSelectionHandler);
			this.toggleButton = toggleButton;
			this.localMoSet = localMoSet;
		}

		@Override
		public boolean accept(ManagedObject udSegmentMo) {
			// The segment being edited is never offered, whichever way the toggle is set.
			if (MoUtils.equals(udSegmentMo, selectedSegmentMo)) {
				return false;
			}

			if (!toggleButton.isSelected()) {
				return super.accept(udSegmentMo);
			} else {
				// Group keys reuse the segment id: with the toggle on, a segment with id 7 is kept
				// only if the local set holds a group whose single key is 7.
				ManagedObject udGroupMo = localMoSet.findMo(KeyBuilder
						.createSingle(UdGroupType.INSTANCE,
								udSegmentMo.get(UdSegmentType.ID)));
				return (udGroupMo != null);
			}
		}
	}

	@Override
	protected MoTableNameRowFilter createTextFilter() {
		// Search text is matched against each segment's stringified form, using the same local set
		// as the table filter.
		return MoTableNameRowFilter.initWithStringifier(
				localMoSetBuilder.getMoSet(),
				TypeStringifiers.getStringifier(UdSegmentType.INSTANCE))
				;
	}

	@Override
	protected String getSearchTextFieldName() {
		return "classificationTabFilterTextField";
	}
}
