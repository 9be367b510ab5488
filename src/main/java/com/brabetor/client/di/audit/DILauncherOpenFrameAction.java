/*
 * Toolbar action that opens the data-import launch frame for the format of the last selected
 * session. Whether the action is enabled depends on the user's LAUNCH_DATA_IMPORT right, which is
 * checked once when the action is built.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.DILaunchFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

@SuppressWarnings("serial")
class DILauncherOpenFrameAction extends MoOpenFrameAction {

	/**
	 * Read only when the action fires, so the session used is the one selected at that moment.
	 */
	private final MoSelectionHandler selectionHandler;

	DILauncherOpenFrameAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		this.selectionHandler = selectionHandler;
		putValue(SMALL_ICON, IconsResource.getImageIcon("action.running"));
		putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("launch.import"));
        // The right is resolved once for this moAccess and its locale and is not checked again in
        // actionPerformed.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.LAUNCH_DATA_IMPORT));
	}

	@Override
	public void actionPerformed() {
		// Precondition: a session must be selected, because the result is dereferenced on the next
		// line.
		ManagedObject sessionMo = selectionHandler.getLastSelectedMo(DISessionType.INSTANCE);
		Integer formatId = sessionMo.get(DISessionType.FORMAT_ID);
		// The launch frame is chosen by format id, not session id, unlike DIRetryAction.
		ManagedObject frameMo = DILaunchFrameType.frameMo(formatId);
		FrameManager.open(frameMo);
	}
}
