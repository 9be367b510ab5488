/*
 * Copy action for whatever object type it is built with. It copies the last selected mos of that
 * type to the panel clipboard. When a typology description is also selected, that description's
 * descriptor id is stored along with them.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import javax.swing.KeyStroke;

public class CopyMoAction extends MoAction {
	private final PanelClipboard panelClipboard;

	public CopyMoAction(ObjectType objectType,
		MoSelectionHandler selectionHandler,
		Access access,
		PanelClipboard panelClipboard) {

		super(objectType, selectionHandler, access);

		this.panelClipboard = panelClipboard;

		putValue(NAME, ATRResource.getString("CopyAction.name"));
		putValue(SMALL_ICON, ClassificationIcons.ICON_COPY);
		putValue(SHORT_DESCRIPTION, ATRResource.getString("CopyAction.shortDescription"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ATRResource.getString("CopyAction.acceleratorKey")));
	}

	@Override
	public void actionPerformed() {

		// check the typo description mo
		ManagedObject lastSelectedTypoDescMo = selectionHandler.getLastSelectedMo(TypologyDescriptionType.INSTANCE);
		// With no typology description selected, the two-argument clipboard call is used.
		// Otherwise the copy also carries the TYPOLOGY_DESCR_ID of the last selected description.
		if (lastSelectedTypoDescMo == null) {
			panelClipboard.setClipBoardContents(selectionHandler.getLastSelectedMos(objectType), objectType);
		} else {
			panelClipboard.setClipBoardContents(selectionHandler.getLastSelectedMos(objectType),
				this.objectType,
				lastSelectedTypoDescMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
		}
	}

	@Override
	protected boolean specificallyEnabled() {
		// This adds no condition of its own to enabling the action.
		return true;
	}
}
