/*
 * Opens the management-comment association frame. No selection is involved, so the action is
 * enabled from construction and only the MANAGEMENT_COMMENTS unit right, applied through
 * changeAccess, restricts it.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ManagementCommentAssociationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class ViewCommentsAssociationAction extends MoOpenFrameAction {

	public ViewCommentsAssociationAction(MoAccess moAccess){
		putValue(SMALL_ICON, IconsResource.getImageIcon("commentary.assoc.comment"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("mgt.comment.create.assoc.title")+"...");
		putValue(SHORT_DESCRIPTION, ATRResource.getString("mgt.comment.create.assoc.title")+"...");
		// The right check is built from moAccess and its locale.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.MANAGEMENT_COMMENTS));
		setEnabled(true);
	}

	@Override
	public void actionPerformed() {
		// The frame object takes no parameters, so every invocation opens the same frame.
		ManagedObject frameMo = ManagementCommentAssociationFrameType.frameMo();
		FrameManager.open(frameMo);
	}
}
