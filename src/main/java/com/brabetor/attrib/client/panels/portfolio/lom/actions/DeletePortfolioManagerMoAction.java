/*
 * Removes the selected portfolio manager from the MoSet, but only after two gates: a
 * CheckDeletionOperationContext run through MoAccess, then a user confirmation dialog. The action
 * starts disabled and follows PortfolioManagerType selections, both single and multiple, subject
 * to the read-only right. Errors and messages from the check are shown in dialogs attached to the
 * parent component.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

/**
 * Delete action for the portfolio managers.
 */
public class DeletePortfolioManagerMoAction extends CustomAbstractAction {

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final JComponent parent;

    public DeletePortfolioManagerMoAction(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, JComponent parent, final boolean isRightReadOnly) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.parent = parent;

        putValue(NAME, ATRResource.getString("button.Remove"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
        setEnabled(false);
        // For a multiple selection, only a non-null array is needed to enable the action; the
        // array's contents are not inspected.
        this.selectionHandler.addListener(PortfolioManagerType.INSTANCE, new MoSelectionListener() {

            @Override
            public void moSelected(final ManagedObject portfolioManagerMo) {
                setEnabled(portfolioManagerMo != null && !isRightReadOnly);
            }

            @Override
            public void mosSelected(final ManagedObject[] portfolioManagerMos) {
                setEnabled(portfolioManagerMos != null && !isRightReadOnly);
            }
        });
    }

    @Override
    public void actionPerformed() {
        // Only the last selected manager is acted on, even when several are selected. With no
        // manager selected, the click does nothing.
        ManagedObject portfolioManagerMo = this.selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
        if (portfolioManagerMo == null) {
            return;
        }

        // check that the portfolio manager can be deleted
        CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(PortfolioManagerType.INSTANCE, //
                moAccess.getDescriptionHandler(), //
                BrabetorTypesRepository.get(), //
                new MoOperationErrorCallbackDialog(parent)) //
                .showMessage(new ShowMessagesDialog(parent));
        // The key is added before runOperation so the check covers exactly this manager.
        operationContext.addKey(portfolioManagerMo.getKey());
        this.moAccess.runOperation(operationContext);
        // A false result status ends the action without asking for confirmation or deleting
        // anything.
        if (operationContext.getResultStatus()) {
            // delete the selected portfolio manager mo
            final String deleteMsg = ATRResource.getString("portfolio.manager.confirmOneDelete");
            boolean response = MessageDialog.showConfirmDialog(this.parent, deleteMsg);
            if (!response) {
                return;
            }

            // Deletion goes through the MoSet only; no operation is run through MoAccess at this
            // step.
            this.moSet.delete(portfolioManagerMo.getKey());
        }
    }
}
