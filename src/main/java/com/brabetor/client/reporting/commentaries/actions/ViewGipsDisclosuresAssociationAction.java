/*
 * Opens the GIPS disclosure association frame for the comment last selected in a commentary tree.
 * The constructor sets the icon and labels and ties access to a technical right. Each invocation
 * reads the selection at that moment, turns it into a frame object and hands that to the frame
 * manager.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsDisclosureAssociationFrameType;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class ViewGipsDisclosuresAssociationAction extends MoOpenFrameAction {
    /**
     * Queried on every invocation rather than at construction, so the action follows later
     * selection changes.
     */
    private final MoSelectionHandler selectionHandler;

    public ViewGipsDisclosuresAssociationAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("commentary.assoc.gips"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("gips.disclosures.assoc") + "...");
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("gips.disclosures.assoc") + "...");

        // Access depends on the user holding the disclosure-creation right, evaluated with the
        // access object's locale, and is applied before the enabling call below.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_DISCLOSURES_CREATION));
        setEnabled(true);
    }

    @Override
    public void actionPerformed() {
        ManagedObject frameMo = GipsDisclosureAssociationFrameType.frameMoForComment(getCommentId());
        FrameManager.open(frameMo);
    }

    /**
     * Yields null when no comment node is selected, and that null is passed unchanged to
     * frameMoForComment.
     */
    private Integer getCommentId() {
        ManagedObject commentNodeMo = selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE);
        if (commentNodeMo == null) return null;
        else {
            return commentNodeMo.get(CommentNodeType.COMMENT_ID);
        }
    }
}
