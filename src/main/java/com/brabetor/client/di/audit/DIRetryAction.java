/*
 * Opens the retry launch frame for the last selected session. It first commits the owning panel,
 * so pending edits are committed before the frame opens. It is enabled under the same
 * LAUNCH_DATA_IMPORT right as DILauncherOpenFrameAction.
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
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

/**
 * Cet action sert à lancer le mode retry.
 * Le mode retry permet de modifier des valeurs non importées puis de lancer le script de import autonome sur les valeurs maj.
 */
@SuppressWarnings("serial")
class DIRetryAction extends MoOpenFrameAction {

    /**
     * The panel whose commit runs before the retry frame is opened.
     */
    private final AbstractJMoPanel parent;
    private final MoSelectionHandler selectionHandler;

    DIRetryAction(AbstractJMoPanel parent, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.parent = parent;
        this.selectionHandler = selectionHandler;
        putValue(SMALL_ICON, IconsResource.getImageIcon("execute-icon-btn"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("menus.DataImportRetry.name"));
        // The right is resolved once, when the action is built.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.LAUNCH_DATA_IMPORT));
    }

    @Override
    public void actionPerformed() {
        // Commit comes first so pending panel changes, such as the TO_BE_RETRIED flags set by cell
        // edits, are committed before the retry frame opens; its return value is not checked.
        parent.commit();
        ManagedObject sessionMo = selectionHandler.getLastSelectedMo(DISessionType.INSTANCE);
        // The retry frame is keyed by session id, whereas the plain launcher uses the session's
        // format id.
        Integer sessionId = sessionMo.get(DISessionType.ID);
        ManagedObject frameMo = DILaunchFrameType.retryFrameMo(sessionId);
        FrameManager.open(frameMo);
    }

}
