/*
 * Deletes the back end load rates currently selected in the shared selection handler from the
 * given MoSet. The action enables itself on rate selection events but only if the user's right
 * allows writing. Rates are removed one by one through their keys, and no confirmation or
 * dependency check is made.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/*
 * Action to delete selected back end load rate.
 */
public class DeleteBackEndLoadRateAction extends CustomAbstractAction {

    /** The set. */
    private final MoSet moSet;

    /** The MO selection handler. */
    private final MoSelectionHandler selectionHandler;

    /** The right not write. */
    private final boolean rightReadOnly;

    /*
     * Instantiates a new delete BackEndLoadRate action.
     *
     * @param moSet the set
     *  @param selectionHandler the selection handler
     */
    public DeleteBackEndLoadRateAction(final MoSet moSet,
            final MoSelectionHandler selectionHandler,
            final boolean rightReadOnly) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.rightReadOnly = rightReadOnly;
        // The tooltip text is used for both the short and long descriptions.
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        final String label = ATRResource.getString("back.end.load.rate.delete.tooltip");
        putValue(Action.SHORT_DESCRIPTION, label);
        putValue(Action.LONG_DESCRIPTION, label);

        // Listens only for selections of back end load rates; a null or empty selection disables
        // the action.
        selectionHandler.addListener(BackEndLoadRateType.INSTANCE,
                new MoSelectionListener() {

            @Override
            public void moSelected(final ManagedObject backEndLoadRateMo) {
                DeleteBackEndLoadRateAction.this.setEnabled(backEndLoadRateMo != null);
            }

            @Override
            public void mosSelected(final ManagedObject[] backEndLoadRateMos) {
                DeleteBackEndLoadRateAction.this.setEnabled(backEndLoadRateMos != null && backEndLoadRateMos.length > 0);
            }
        });
        // Starts disabled until a rate selection arrives.
        setEnabled(false);
    }

    /**
     * The requested state is ANDed with the write right, so no selection can enable the action for
     * a read-only user.
     */
    @Override
    public void setEnabled(final boolean atLeastOneRateSelected) {
        super.setEnabled(!rightReadOnly && atLeastOneRateSelected);
    }

    @Override
	public void actionPerformed() {
        final ManagedObject[] backEndLoadRateMos = selectionHandler.getLastSelectedMos(BackEndLoadRateType.INSTANCE);
        // A null selection means no rates to delete, so the action returns without touching the
        // set.
        if (backEndLoadRateMos == null) {
            return;
        }
        for (final ManagedObject backEndLoadRateMo  : backEndLoadRateMos) {
            moSet.delete(backEndLoadRateMo.getKey());
        }
    }
}
