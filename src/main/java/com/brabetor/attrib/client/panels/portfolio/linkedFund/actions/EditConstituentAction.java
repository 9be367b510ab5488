/*
 * Provides the edit button action for linked fund constituents. It enables itself on the same rule
 * as the delete action, tracking LinkedFundCompoType selections. When triggered, it opens an
 * EntityConstituentPanel prepared for editing the last selected constituent. The MoSet and
 * MoAccess given to the constructor go to that panel, while mainPanel and the RefreshFunctor go to
 * showDialog.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund.actions;

import com.brabetor.attrib.client.panels.portfolio.linkedFund.EntityConstituentPanel;
import com.brabetor.attrib.client.panels.portfolio.linkedFund.LinkedFundConstituentsPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;
import com.brabetor.resources.IconsResource;

public class EditConstituentAction extends CustomAbstractAction {

    private final MoAccess moAccess;
    private final RefreshFunctor refreshFunctor;
    private final LinkedFundConstituentsPanel mainPanel;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    public EditConstituentAction(final LinkedFundConstituentsPanel mainPanel, final MoSelectionHandler selectionHandler, final MoSet moSet, final MoAccess moAccess, final RefreshFunctor refreshFunctor,
            final boolean rightReadOnly) {
        this.mainPanel = mainPanel;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.refreshFunctor = refreshFunctor;

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));

        putValue(LONG_DESCRIPTION, ATRResource.getString("button.Edit"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Edit"));
        putValue(NAME, ATRResource.getString("button.Edit"));

        selectionHandler.addListener(LinkedFundCompoType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                // EditConstituentAction.this targets the enclosing action rather than the
                // listener. The action is enabled only for a non-null selection when the right is
                // writable.
                EditConstituentAction.this.setEnabled(mo != null && !rightReadOnly);
            }
        });
        // by default
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        final ManagedObject linkedFundCompoMo = this.selectionHandler.getLastSelectedMo(LinkedFundCompoType.INSTANCE);
        // initForEdition builds the panel from the constituent selected at click time, which may
        // differ from the one that enabled the button. showDialog then receives the mainPanel and
        // refreshFunctor stored by the constructor.
        EntityConstituentPanel.initForEdition(linkedFundCompoMo, this.moSet, this.moAccess).showDialog(this.mainPanel, this.refreshFunctor);
    }

}
