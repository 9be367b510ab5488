/*
 * Removes the selected comment associations after the user confirms with a yes/no dialog. Each
 * association is deleted from the shared MoSet. MoAccess is then queried for associations that
 * still have the same comment id. If exactly one row comes back, the comment's language rows and
 * the comment itself are deleted as well. The action is enabled only for a non-empty selection in
 * which the handler accepts every association, a rule applied by both the selection listener and
 * specificallyEnabled.
 */
package com.brabetor.client.reporting.commentaries.managementcomment.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentAssociationMainPanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.resources.IconsResource;

import java.io.Serializable;

import javax.swing.JOptionPane;

public class DeleteAssociationAction extends MoAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler;

    public DeleteAssociationAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
                                   boolean isRightReadOnly,
                                   ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler) {
        super(CommentAssocType.INSTANCE,
                selectionHandler,
                isRightReadOnly ? Access.NONE : Access.FULL);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.commentAssociationHandler = commentAssociationHandler;

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));

        // Handles both single and multiple selection so that the enabled state follows either kind
        // of event.
        selectionHandler.addListener(CommentAssocType.INSTANCE, new MoSelectionListener() {
            public void moSelected(ManagedObject commentAssocMo) {
                setEnabled(commentAssociationHandler.isEnabled(commentAssocMo));
            }

            public void mosSelected(ManagedObject[] commentAssociationMos) {
                // A null or empty array disables the action; otherwise one rejected row is enough,
                // for example three rows with the second rejected give false and the loop stops at
                // the second.
                if (commentAssociationMos == null || commentAssociationMos.length == 0) {
                    setEnabled(false);
                } else {
                    boolean actionEnabled = true;

                    for (ManagedObject commentAssociationMo : commentAssociationMos) {
                        if (!commentAssociationHandler.isEnabled(commentAssociationMo)) {
                            actionEnabled = false;
                            break;
                        }
                    }

                    setEnabled(actionEnabled);
                }
            }
        });
        setEnabled(false);
    }


    public void actionPerformed() {
        final ManagedObject[] commentAssociationMos = selectionHandler.getLastSelectedMos(CommentAssocType.INSTANCE);

        // Returns with nothing deleted unless the user answers Yes; closing the dialog counts as
        // No.
        if (!confirmDeletionWithPopupDialog(commentAssociationMos)) {
            return;
        }

        for (ManagedObject commentAssociationMo : commentAssociationMos) {
            final Key commentAssocKey = commentAssociationMo.getKey();
            final Integer commentId = commentAssociationMo.get(CommentAssocType.COMMENT_ID);
            // The comment key is built from the association's COMMENT_ID so the comment can be
            // deleted without loading it.
            final Key commentKey = KeyBuilder.createSingle(CommentType.INSTANCE, commentId);
            moSet.delete(commentAssocKey);
            // The count comes from a MoAccess query rather than from moSet.
            final MoList commentAssocMosForSameComment = moAccess
                    .startQuery(CommentAssocType.INSTANCE, Constraints.equal(CommentAssocType.COMMENT_ID, commentId))
                    .selectAll().execute();

            // Exactly one remaining row deletes the comment's language rows and the comment; zero
            // or two and more leave the comment in place.
            if (commentAssocMosForSameComment.size() == 1) {
                MoList commentLgMos = moSet.getAll(CommentLgType.INSTANCE, new MoFieldFilter(CommentLgType.ID, commentId));

                for (ManagedObject commentLgMo : commentLgMos) {
                    moSet.delete(commentLgMo.getKey());
                }

                moSet.delete(commentKey);
            }
        }
    }

    /**
     * Re-evaluates the listener's rule from the handler's last multi-selection, so it also returns
     * false for an empty selection.
     */
    protected boolean specificallyEnabled() {
        final ManagedObject[] commentAssociationMos = selectionHandler.getLastSelectedMos(CommentAssocType.INSTANCE);

        if (commentAssociationMos == null || commentAssociationMos.length == 0) {
            return false;
        }

        for (ManagedObject commentAssociationMo : commentAssociationMos) {
            if (!commentAssociationHandler.isEnabled(commentAssociationMo)) {
                return false;
            }
        }

        return true;
    }


    private boolean confirmDeletionWithPopupDialog(ManagedObject[] commentAssocMos) {
        String deleteConfirmationQuestion;

        // For one association, the question names the comment's EXT_CODE, found by following
        // COMMENT_ID into moSet; for several, a generic question without codes is shown.
        if (commentAssocMos.length == 1) {
            ManagedObject commentMo = MoLinkUtils.findTargetMo(commentAssocMos[0], CommentAssocType.COMMENT_ID, moSet);
            deleteConfirmationQuestion = Message
                    .info("msg.delete.comment.question")
                    .set("COMMENT_CODE", (Serializable) commentMo.get(CommentType.EXT_CODE))
                    .format(MessageParamStringifier.NULL);
        } else {
            deleteConfirmationQuestion = ATRResource.getString("msg.delete.comments.question");
        }

        int returnValue = JOptionPane.showConfirmDialog(
                commentAssociationHandler.getParent(),
                deleteConfirmationQuestion,
                ATRResource.getString("Dialog.deletion"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        // Only YES_OPTION confirms; NO_OPTION or CLOSED_OPTION both return false.
        return JOptionPane.YES_OPTION == returnValue;
    }


}
