/*
 * Sorts the classification tree in ascending order, but only while a group that is not the root is
 * selected. isEnabled adds these two checks in front of the inherited one. A listener on group
 * selection re-runs isEnabled after each selection, so the button state follows the user's choice.
 */
package com.brabetor.client.classification.mo.actions.edition;

import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.actions.TreeSortAscendingMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class ClassifTreeSortAscendingMoAction extends TreeSortAscendingMoAction {

    /**
     * Supplies the last selected group and the root check. It is read on every isEnabled call.
     */
    private final MoSelectionHandler selectionHandler;

    public ClassifTreeSortAscendingMoAction(JMoTree moTree, MoSelectionHandler selectionHandler, boolean isAccessible) {
        super(moTree, isAccessible);
        this.selectionHandler = selectionHandler;
        // Sets the starting state from the current selection. This relies on the field being
        // assigned on the line above.
        setEnabled(isEnabled());
        selectionHandler.addListener(UdGroupType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                setEnabled(isEnabled());
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // With no group selected there is nothing to sort, so the inherited check is not
        // consulted.
        ManagedObject udGroupMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
        if (udGroupMo == null) {
            return false;
        }
        // The root is excluded even when a group is selected.
        if (ClassificationMoUtils.isRootSelected(selectionHandler)) {
            return false;
        }
        return super.isEnabled();
    }
}
