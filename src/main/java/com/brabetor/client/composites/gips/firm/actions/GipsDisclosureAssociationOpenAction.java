/*
 * Provides a Swing action that opens the GIPS disclosure association frame for the firm currently
 * selected in a shared selection handler. The constructor labels the action with the comment
 * association type name and ties its access to the disclosure creation unit right. It keeps the
 * action enabled only while a firm is selected. actionPerformed then reads that last selected
 * firm, builds the frame object from its id and hands it to the frame manager.
 */
package com.brabetor.client.composites.gips.firm.actions;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsDisclosureAssociationFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class GipsDisclosureAssociationOpenAction extends MoOpenFrameAction {
    private final MoSelectionHandler selectionHandler;

    public GipsDisclosureAssociationOpenAction(final MoSelectionHandler selectionHandler, final MoDescriptionHandler
            descriptionHandler, MoAccess moAccess) {
        this.selectionHandler = selectionHandler;
        putValue(SMALL_ICON, IconRepository.GIPS_ASSOC_DISCLOSURE_ICON);
        putValue(SHORT_DESCRIPTION, descriptionHandler.getName(CommentAssocType.INSTANCE) + "...");
        putValue(NAME, descriptionHandler.getName(CommentAssocType.INSTANCE) + "...");
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType
                .GIPS_DISCLOSURES_CREATION));
        // Each firm selection event toggles the action: a null selection disables it, and any firm
        // enables it.
        selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                setEnabled(mo != null);
            }
        });
        // Starts disabled, since no firm is selected until the listener reports one.
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        // The action is only enabled after a firm selection, so here the last selected firm is the
        // one whose disclosures open.
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        Integer firmId = firmMo.get(GipsFirmType.ID);
        ManagedObject frameMo = GipsDisclosureAssociationFrameType.frameMoForFirm(firmId);
        FrameManager.open(frameMo);
    }
}
