/*
 * Swing copy action for the classification panel. It puts the group that matches the last selected
 * segment on the panel clipboard. It is enabled only while a segment is selected, and
 * actionPerformed depends on that because it reads the segment's ID without checking for null. The
 * label, icon, tooltip and shortcut come from the resource bundle.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import javax.swing.KeyStroke;

public class CopyClassifMoAction extends MoAction {

	private final ReadOnlyMoSet moSet;
	private final PanelClipboard panelClipboard;

	public CopyClassifMoAction(MoSelectionHandler selectionHandler,
		Access access,
		ReadOnlyMoSet moSet,
		PanelClipboard panelClipboard) {

		super(UdSegmentType.INSTANCE, selectionHandler, access);

		this.moSet = moSet;
		this.panelClipboard = panelClipboard;

		putValue(NAME, ATRResource.getString("CopyAction.name"));
		putValue(SMALL_ICON, ClassificationIcons.ICON_COPY);
		putValue(SHORT_DESCRIPTION, ATRResource.getString("CopyAction.shortDescription"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ATRResource.getString("CopyAction.acceleratorKey")));
	}

	@Override
	public void actionPerformed() {

		ManagedObject lastSelectedClassifMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
		// The segment's ID value is reused as the single key of UdGroupType, which ties the
		// segment to its group.
		ManagedObject groupSelectedMo = moSet.findMo(
			KeyBuilder.createSingle(UdGroupType.INSTANCE, lastSelectedClassifMo.get(UdSegmentType.ID)));

		// The clipboard gets a one-element array typed as UdGroupType, so it holds the group and
		// not the segment that was selected.
		panelClipboard.setClipBoardContents(new ManagedObject[] { groupSelectedMo }, UdGroupType.INSTANCE);
	}

	@Override
	protected boolean specificallyEnabled() {
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
		return lastSelectedMo != null;
	}
}
