/*
 * Defines a toolbar action that purges the data import session selected last, after the user
 * confirms. Access to it depends on the user holding the PURGE_DATA_IMPORT right. The parent panel
 * is marked busy for the whole run. Any exception from the dialog or the purge batch is shown in
 * an exception dialog.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JPanel;

class PurgeMoAction extends MoAction {

    private final JPanel parent;

    private final MoAccess moAccess;

    PurgeMoAction(final JPanel aParent, final MoSelectionHandler aSelectionHandler, final MoAccess aMoAccess) {
        // The access built here reflects only whether the user holds the purge right for data
        // imports.
        super(DISessionType.INSTANCE, aSelectionHandler, AccessFactory.init(aMoAccess, aMoAccess.getLocale())
                .accessible(TechUnitRightType.PURGE_DATA_IMPORT));
        moAccess = aMoAccess;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("purge"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("purge.di.title"));

        changeAccess(getAccess());
        parent = aParent;
    }

    /**
     * Adds no enabling condition of its own beyond what MoAction applies.
     */
    protected boolean specificallyEnabled() {
        return true;
    }

    public void actionPerformed() {
        GUIUtils.busyOn(parent);
        try {
            // Uses the last selected session. Its id goes both into the confirmation text and into
            // the purge call.
            final ManagedObject sessionMo = selectionHandler.getLastSelectedMo(DISessionType.INSTANCE);
            final Integer sessionId = sessionMo.get(DISessionType.ID);

            final Message message = Message.warning("msg.di.purge.confirm").set("SESSION_ID", sessionId);
            final MessageDialog.YesNoCancel confirm = MessageDialog.showConfirmOrCancelDialog(parent, message);
            // Yes and No both launch the purge and differ only in the boolean passed. Cancel or
            // any other answer falls to default and purges nothing.
            switch (confirm) {
                case YES:
                    PurgeBatchWrapper.getInstance().launchDIPurge(sessionId, true, moAccess.getUserId());
                    break;
                case NO:
                    PurgeBatchWrapper.getInstance().launchDIPurge(sessionId, false, moAccess.getUserId());
                    break;
                default:
                    break;
            }
        } catch (final Exception exception) {
            ExceptionDialog.showException(exception);
        } finally {
            // Runs even when the dialog or the batch throws, so the panel never stays busy.
            GUIUtils.busyOff(parent);
        }
    }
}
