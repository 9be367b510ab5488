/*
 * Opens the disclosure and footnote association frame. It does not depend on any selection: it is
 * enabled from construction, and only the DISCLOSURES_FOOTNOTES_MANAGEMENT unit right, applied
 * through changeAccess, restricts it.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.DisclosureFootNoteAssociationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class ViewDisclosuresFootNotesAssociationAction extends MoOpenFrameAction {

	public ViewDisclosuresFootNotesAssociationAction(MoAccess moAccess) {
		putValue(SMALL_ICON, IconsResource.getImageIcon("commentary.assoc"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("comments.association.title")+"...");
		putValue(SHORT_DESCRIPTION, ATRResource.getString("comments.association.title")+"...");
		// The right check is built from moAccess and its locale.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT));
		setEnabled(true);
	}

	@Override
	public void actionPerformed() {
		// The frame object takes no parameters, so every invocation opens the same frame.
		ManagedObject frameMo = DisclosureFootNoteAssociationFrameType.frameMo();
		FrameManager.open(frameMo);
	}

}
