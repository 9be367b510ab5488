/*
 * Copy action for the groups selected in a tree. It copies the last selected UdGroup mos to the
 * panel clipboard typed as UdGroupType. It is disabled whenever
 * ClassificationMoUtils.udGroupContainsChildren returns true for those groups in the read-only mo
 * set.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;

import javax.swing.KeyStroke;

public class CopyTreeSelectionMoAction extends MoAction {

	private final PanelClipboard panelClipboard;
	private final ReadOnlyMoSet moSet;

	public CopyTreeSelectionMoAction(MoSelectionHandler selectionHandler,
		Access access,
		PanelClipboard panelClipboard,
		ReadOnlyMoSet moSet) {

		// The cast selects the constructor that takes an ObjectType. The inherited type stays
		// null, and this class names UdGroupType explicitly wherever it needs a type.
		super((ObjectType) null, selectionHandler, access);

		this.moSet = moSet;
		this.panelClipboard = panelClipboard;

		putValue(NAME, ATRResource.getString("CopyAction.name"));
		putValue(SMALL_ICON, ClassificationIcons.ICON_COPY);
		putValue(SHORT_DESCRIPTION, ATRResource.getString("CopyAction.shortDescription"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ATRResource.getString("CopyAction.acceleratorKey")));
	}

	@Override
	public void actionPerformed() {

		panelClipboard.setClipBoardContents(selectionHandler.getLastSelectedMos(UdGroupType.INSTANCE), UdGroupType.INSTANCE);
	}

	@Override
	protected boolean specificallyEnabled() {

		ManagedObject[] udGroupMos = selectionHandler.getLastSelectedMos(UdGroupType.INSTANCE);
		// The same selection that actionPerformed copies is checked here, so enabling and copying
		// look at the same groups.
		return !ClassificationMoUtils.udGroupContainsChildren(udGroupMos, moSet);
	}
}
