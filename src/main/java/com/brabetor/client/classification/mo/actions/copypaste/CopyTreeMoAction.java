/*
 * Tree copy action whose object type starts as null and is set from outside through
 * setCurrentObjectType. actionPerformed copies the last selected mos of the current type to the
 * panel clipboard, passing the mo set along with them. The action is enabled only when a tree node
 * other than the root is selected and, if that node is a group, the group is not a specific empty
 * group.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import javax.swing.KeyStroke;

public class CopyTreeMoAction extends MoAction {

	private final PanelClipboard panelClipboard;
	private final MoSet moSet;
	private final PanelHandlerForGroupAction panelHandler;

	public CopyTreeMoAction(MoSelectionHandler selectionHandler,
		Access access,
		MoSet moSet,
		PanelClipboard panelClipboard,
		PanelHandlerForGroupAction panelHandler) {

		// The cast selects the constructor that takes an ObjectType. The type stays null until
		// setCurrentObjectType is called.
		super((ObjectType) null, selectionHandler, access);

		this.moSet = moSet;
		this.panelHandler = panelHandler;
		this.panelClipboard = panelClipboard;

		putValue(NAME, ATRResource.getString("CopyAction.name"));
		putValue(SMALL_ICON, ClassificationIcons.ICON_COPY);
		putValue(SHORT_DESCRIPTION, ATRResource.getString("CopyAction.shortDescription"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ATRResource.getString("CopyAction.acceleratorKey")));
	}

	@Override
	public void actionPerformed() {

		// objectType is read when the action runs, so the copied type is whatever
		// setCurrentObjectType set last.
		panelClipboard.setClipBoardContents(selectionHandler.getLastSelectedMos(objectType), objectType, moSet);
	}

	@Override
	protected boolean specificallyEnabled() {

		ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
		// No selection, or a selection on the root, disables copying.
		if (selectedMoInTree == null ||
			ClassificationMoUtils.isRootSelected(selectedMoInTree, moSet)) {
			return false;
		}

		// Nodes that are not groups are enabled without any further check.
		if (!UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
			return true;
		}

		return !UdSegmentType.isSpecificEmptyGroup(selectedMoInTree, moSet);
	}

	/**
	 * This replaces the type used by later actionPerformed calls.
	 */
	public void setCurrentObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}
}
