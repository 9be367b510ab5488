/*
 * Opens the typology manager for the descriptor linked to the selected group association. Its
 * override of getTypogenTypeMo is called both by the base listener and by actionPerformed, so
 * enabling and opening both go through TypogenHelper.
 */
package com.brabetor.client.classification.mo.actions.navigation;

import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.TypogenHelper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class OpenUserDefinedManagementCategoryAction extends OpenTypogenAction {

    public OpenUserDefinedManagementCategoryAction(MoSet moSet, final MoSelectionHandler selectionHandler) {

        // Passing TYPO_DESCR_ID makes the base listener watch association selections.
        super(moSet, selectionHandler, UdGroupAssocTypoDescrType.TYPO_DESCR_ID);
    }

    @Override
    protected ManagedObject getTypogenTypeMo() {
        ManagedObject assocUdGroupMo = selectionHandler.getLastSelectedMo(UdGroupAssocTypoDescrType.INSTANCE);
        // TypogenHelper resolves the association to its typology type, using the MoSet for
        // lookups.
        return TypogenHelper.getTypogenTypeMo(assocUdGroupMo, moSet);
    }
}
