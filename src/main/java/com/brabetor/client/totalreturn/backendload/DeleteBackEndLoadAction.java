/*
 * Deletes the back end loads currently selected in the shared selection handler, together with
 * their rates, in the given MoSet. The action enables itself from selection events but stays
 * disabled whenever the right is read-only. Before deleting anything it checks every selected load
 * for share classes that still reference it. If any such reference is found, it shows an error and
 * deletes nothing.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JOptionPane;

/*
 * Action to delete selected back end loads.
 */
public class DeleteBackEndLoadAction extends CustomAbstractAction {

    /** The set. */
    private final MoSet moSet;

    /** The MO selection handler. */
    private final MoSelectionHandler selectionHandler;

    /** The right not write. */
    private final boolean rightReadOnly;

    /** The parent panel. */
    private final BackEndLoadPanel parentPanel;

    /*
     * Instantiates a new delete BackEndLoad action.
     *
     * @param moSet the set
     *  @param selectionHandler the selection handler
     */
    public DeleteBackEndLoadAction(final MoSet moSet,
            final MoSelectionHandler selectionHandler,
            final boolean rightReadOnly, final BackEndLoadPanel parentPanel) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.rightReadOnly = rightReadOnly;
        this.parentPanel = parentPanel;
        // The tooltip text is used for both the short and long descriptions.
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        final String label = ATRResource.getString("back.end.load.delete.tooltip");
        putValue(Action.SHORT_DESCRIPTION, label);
        putValue(Action.LONG_DESCRIPTION, label);

        // Enables the action when one or more back end loads are selected and disables it when the
        // selection becomes empty or null; the overridden setEnabled still applies the read-only
        // right on top.
        selectionHandler.addListener(BackEndLoadType.INSTANCE,
                new MoSelectionListener() {

            @Override
            public void moSelected(final ManagedObject backEndLoadMo) {
                DeleteBackEndLoadAction.this.setEnabled(backEndLoadMo != null);
            }

            @Override
            public void mosSelected(final ManagedObject[] backEndLoadMos) {
                DeleteBackEndLoadAction.this.setEnabled(backEndLoadMos != null && backEndLoadMos.length > 0);
            }
        });
        // Starts disabled until the selection handler reports a back end load.
        setEnabled(false);
    }

    /**
     * Every enable request, including those from the listener, is ANDed with the write right, so a
     * read-only user can never enable deletion.
     */
    @Override
    public void setEnabled(final boolean hasSelectedBackEndLoad) {
        super.setEnabled(!rightReadOnly && hasSelectedBackEndLoad);
    }

    @Override
	public void actionPerformed() {
        final ManagedObject[] backEndLoadMos = selectionHandler.getLastSelectedMos(BackEndLoadType.INSTANCE);
        // All selected loads are checked before any deletion, so one load still referenced by a
        // share class aborts the whole action and leaves the set unchanged.
        for (final ManagedObject backEndLoadMo  : backEndLoadMos) {
            // Looks up share classes whose BACK_END_LOAD_ID equals this load's ID; the message
            // reports the load's name and how many share classes reference it.
            final Integer belId = backEndLoadMo.get(BackEndLoadType.ID);
            final MoList shareMos = moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.BACK_END_LOAD_ID, belId);
            if (shareMos.isNotEmpty()) {
                // show error message that loads could not be deleted, as they are still assigned to a portfolio or share class
                JOptionPane.showMessageDialog(parentPanel,
                        ATRResource.getMessage("back.end.load.rate.error.feeIsAssigned",
                                backEndLoadMo.get(BackEndLoadType.NAME), shareMos.size()),
                    ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // delete rates of loads and then loads
        for (final ManagedObject backEndLoadMo  : backEndLoadMos) {
            final MoList backEndLoadRateMos = moSet.find(BackEndLoadRateType.INSTANCE, BackEndLoadRateType.BEL_ID, backEndLoadMo.get(BackEndLoadType.ID));
            for (final ManagedObject backEndLoadRateMo : backEndLoadRateMos) {
                moSet.delete(backEndLoadRateMo.getKey());
            }
            moSet.delete(backEndLoadMo.getKey());
        }
    }
}
