/*
 * Collapses all typology descriptor nodes in the classification tree by delegating to an
 * ActionFunctor. The action is bound to the group-to-typology-descriptor association type. It adds
 * no enabling condition of its own, so its state depends only on the checks in MoAction.
 */
package com.brabetor.client.classification.mo.actions.navigation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.ActionFunctor;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.utils.icons.ClassificationIconCache;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.KeyStroke;

public class CollapaseTypoDescMoAction extends MoAction {

    private final ActionFunctor functor;

    public CollapaseTypoDescMoAction(MoSelectionHandler selectionHandler, Access access, ActionFunctor functor) {
        // Binds the action to association nodes, which hold the typology descriptors being
        // collapsed.
        super(UdGroupAssocTypoDescrType.INSTANCE, selectionHandler, access);
        this.functor = functor;
        putValue(NAME, ATRResource.getString("CollapseAllTypoDescAction.name"));
        putValue(SMALL_ICON, ClassificationIconCache.ICON_COLLAPSE_ALL_TYPO_DESC);
        putValue(SHORT_DESCRIPTION, ATRResource.getString("CollapseAllTypoDescAction.name"));
        // The accelerator reuses the collapse-all key definition, while the name comes from the
        // descriptor-specific entry.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ATRResource.getString("CollapseAllAction.acceleratorKey")));
    }

    @Override
    public void actionPerformed() {
        // The actual collapsing is entirely inside the functor.
        functor.process();
    }

    @Override
    protected boolean specificallyEnabled() {
        // Returning true leaves enabling to the base class checks.
        return true;
    }
}
