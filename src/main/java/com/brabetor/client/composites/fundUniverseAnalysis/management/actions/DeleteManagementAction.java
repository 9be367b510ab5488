/*
 * A Swing action that asks for confirmation, then deletes the last selected management and every
 * management compo whose management id matches it. The deletions are made in the shared moSet,
 * which is then passed to moAccess.applyChanges. The action starts disabled. Only when the right
 * is not read-only does a selection listener enable it while a management is selected. The panel
 * is put into edition mode before deleting and taken out of it only in the lambda given to
 * applyChanges, together with the table refresh.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.management.FundUniverseAnalysisManagementPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.resources.IconsResource;

import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Delete the selected management
 */
public class DeleteManagementAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final FundUniverseAnalysisManagementPanel mainPanel;

    public DeleteManagementAction(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
            boolean isRightReadOnly, FundUniverseAnalysisManagementPanel mainPanel) {
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.mainPanel = mainPanel;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));

        String description = ATRResource.getString("button.delete");
        putValue(Action.LONG_DESCRIPTION, description);
        putValue(Action.SHORT_DESCRIPTION, description);

        // Disabled by default
        setEnabled(false);

        // With a read-only right no listener is registered, so nothing here ever enables the
        // action.
        if (!isRightReadOnly) {
            // Activate/deactivate upon management selection
            selectionHandler.addListener(FUAManagementType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    // A null selection means nothing is selected, which disables the action again.
                    setEnabled(mo != null);
                }
            });
        }
    }

    @Override
    public void actionPerformed() {

        // Check
        int ret = JOptionPane.showConfirmDialog(mainPanel, ATRResource.getString("fund.universe.analysis.management.deletion.warn"),
                ATRResource.getString("fund.universe.analysis.management.deletion"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
        // Zero is JOptionPane.OK_OPTION, so pressing cancel or closing the dialog returns early
        // and nothing is deleted.
        if (0 != ret) {
            return;
        }

        // Delete
        ManagedObject managementMo = selectionHandler.getLastSelectedMo(FUAManagementType.INSTANCE);
        // Enter edition mode to disable other actions while reloading
        mainPanel.setInEditionMode(true);

        // delete associated compo
        Set<Integer> managementCompoIds = moSet.getAll(FUAManagementCompoType.INSTANCE,
                new MoFieldFilter(FUAManagementCompoType.FUA_MANAGEMENT_ID, managementMo.get(FUAManagementType.ID)))
                .getUniqueValues(FUAManagementCompoType.ID);

        // The compos are deleted before their management, and both deletions sit in moSet until
        // applyChanges receives the whole set.
        for (Integer managementCompoId : managementCompoIds) {
            moSet.delete(KeyBuilder.createSingle(FUAManagementCompoType.INSTANCE, managementCompoId));
        }
        // delete management
        moSet.delete(managementMo.getKey());
        // Refreshing the table and leaving edition mode happen only in this lambda, so the panel
        // stays in edition mode until applyChanges runs it.
        moAccess.applyChanges(moSet, () -> {
            mainPanel.refreshManagementTable();
            mainPanel.setInEditionMode(false);
        }, new ObjectType[0]);
    }
}
