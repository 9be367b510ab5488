/*
 * Provides an edit action for the last selected comment association. It enables itself only when
 * the comment association handler accepts that association, and on invocation opens the handler's
 * comment dialog in edit mode, seeded with the association's current end date. The dialog callback
 * writes the chosen end date back into the shared MoSet; on cancel it clears the comment,
 * comment-language and association selections.
 */
package com.brabetor.client.reporting.commentaries.managementcomment.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentAssociationMainPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.resources.IconsResource;

import java.util.Date;
import java.util.List;

public class EditAssociationAction extends MoAction {
    private final MoSet moSet;
    private final ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler;

    public EditAssociationAction(final MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly,
            final ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler) {
        // Read-only rights are mapped to Access.NONE and all other cases to Access.FULL, and are
        // passed to MoAction together with the association type this action works on.
        super(CommentAssocType.INSTANCE, selectionHandler, (isRightReadOnly) ? Access.NONE : Access.FULL);
        this.moSet = moSet;
        this.commentAssociationHandler = commentAssociationHandler;

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("edit.comment"));
        // Enablement is re-evaluated on every single selection of an association by asking the
        // handler, so the button follows the current row.
        selectionHandler.addListener(CommentAssocType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject commentAssocMo) {
                setEnabled(commentAssociationHandler.isEnabled(commentAssocMo));
            }
        });
        // The action starts disabled because nothing is selected yet; the listener above turns it
        // on later.
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        final ManagedObject commentAssocMo = selectionHandler.getLastSelectedMo(CommentAssocType.INSTANCE);
        // With no association selected the action does nothing, so no dialog opens on an empty
        // selection.
        if (commentAssocMo == null) {
            return;
        }
        // The comment is resolved through the association's COMMENT_ID link inside the same MoSet;
        // the callback below reads its category.
        final ManagedObject commentMo = MoLinkUtils.findTargetMo(commentAssocMo, CommentAssocType.COMMENT_ID, moSet);
        commentAssociationHandler.showComment(commentMo, commentAssocMo.get(CommentAssocType.END_DATE),
                new DialogFunctor() {
                    @Override
                    public boolean ok(Date endDate, List<Integer> shareIds) {
                        // Only END_DATE is written, keyed by the association, and shareIds are
                        // ignored. The return value is true only when the linked comment has a
                        // CATEGORY_ID, so a comment without a category yields false.
                        moSet.update(commentAssocMo.getKey(), CommentAssocType.END_DATE, endDate);
                        return commentMo.get(CommentType.CATEGORY_ID) != null;
                    }

                    @Override
                    public void cancel() {
                        // Clears the comment, comment-language and association selections, in that
                        // order, after a cancelled edit.
                        selectionHandler.clearSelection(CommentType.INSTANCE);
                        selectionHandler.clearSelection(CommentLgType.INSTANCE);
                        selectionHandler.clearSelection(CommentAssocType.INSTANCE);
                    }

                    @Override
                    public boolean isEditionMode() {
                        // The dialog is told it edits an existing comment and is not in share
                        // mode.
                        return true;
                    }

                    @Override
                    public boolean isShare() {
                        return false;
                    }
                });
    }

    Object getOldLgValue(Key key, Field field, MoList oldCommentLgMos) {
        for (ManagedObject oldCommentLgMo : oldCommentLgMos) {
            if (oldCommentLgMo.getKey().equals(key)) {
                return oldCommentLgMo.get(field);
            }
        }
        return null;
    }

    @Override
    protected boolean specificallyEnabled() {
        // Applies the same check as the selection listener, returning false when no association is
        // selected.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(CommentAssocType.INSTANCE);
        if (lastSelectedMo == null) {
            return false;
        }
        return commentAssociationHandler.isEnabled(lastSelectedMo);
    }
}
