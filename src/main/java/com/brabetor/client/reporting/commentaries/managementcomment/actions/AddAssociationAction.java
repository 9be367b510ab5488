/*
 * Puts a new comment into the shared MoSet and links it to the entity the handler reports as
 * selected. The action first adds the comment row, then rows keyed by the same comment id, then a
 * CommentAssocType row pointing at that comment. It then opens the comment dialog through the
 * handler. If the dialog is cancelled, everything the action added is deleted again. The action is
 * enabled only while a portfolio classification is selected, and its icon changes with the kind of
 * selection.
 */
package com.brabetor.client.reporting.commentaries.managementcomment.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentAssociationMainPanel;
import com.brabetor.client.reporting.commentaries.utils.CommentCreator;
import com.brabetor.client.reporting.commentaries.utils.PortfolioLanguageCache;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.resources.IconsResource;

import java.util.Date;
import java.util.List;

/**
 * Toolbar action bound to PortfolioClassificationType selections; all rows it creates go into the
 * caller's MoSet rather than being stored directly.
 */
public class AddAssociationAction extends MoAction {

    /**
     * The same MoSet receives the new rows and, on cancel, their deletion, so both steps act on
     * one pending edit set.
     */
    private final MoSet moSet;
    private final ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler;
    private final MoAccess moAccess;
    private final PortfolioLanguageCache portfolioLanguageCache;

    public AddAssociationAction(MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly,
                                ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler,
                                MoAccess moAccess, PortfolioLanguageCache portfolioLanguageCache) {
        // A read-only right gives Access.NONE and otherwise Access.FULL.
        super(PortfolioClassificationType.INSTANCE,
                selectionHandler,
                isRightReadOnly ? Access.NONE : Access.FULL);
        this.moSet = moSet;
        this.commentAssociationHandler = commentAssociationHandler;
        this.moAccess = moAccess;
        this.portfolioLanguageCache = portfolioLanguageCache;

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("create.comment"));

        selectionHandler.addListener(PortfolioClassificationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfolioClassifMo) {
                // A null selection shows button-new, a classification with a PORTFOLIO_ID shows
                // new.portf, and one without a PORTFOLIO_ID shows new.bucket; in every case the
                // action is enabled only for a non-null selection.
                if (portfolioClassifMo == null) {
                    putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
                } else if (portfolioClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID) != null) {
                    putValue(SMALL_ICON, IconsResource.getImageIcon("new.portf"));
                } else {
                    putValue(SMALL_ICON, IconsResource.getImageIcon("new.bucket"));
                }
                setEnabled(portfolioClassifMo != null);
            }
        });
        // Starts disabled until the first selection event arrives.
        setEnabled(false);
    }

    public void actionPerformed() {
        // Null when no comment category is selected, so the comment may be created without a
        // category.
        Integer categoryId = getSelectedCategoryId();
        // The one comment id is reused for the language rows and the association's COMMENT_ID,
        // which is what lets cancel() find them all again by that id.
        Integer commentId = commentAssociationHandler.getNextCommentId();
        CommentCreator commentCreator = new CommentCreator(moSet, moAccess, portfolioLanguageCache);
        ManagedObject commentMo = commentCreator.createCommentMo(commentId, categoryId);
        commentCreator.createCommentLgMos(commentId);
        final Key commentAssocMoKey = KeyBuilder.createSingle(CommentAssocType.INSTANCE,
                commentAssociationHandler.getNextCommentAssocId());
        // The row must exist in the set before the field updates below, which address it by key.
        moSet.create(commentAssocMoKey);
        moSet.update(commentAssocMoKey, CommentAssocType.COMMENT_ID, commentId);
        moSet.update(commentAssocMoKey, CommentAssocType.ENTITY_ID, commentAssociationHandler.getSelectedEntityId());
        moSet.update(commentAssocMoKey, CommentAssocType.ENTITY_TYPE_ID, commentAssociationHandler.getSelectedEntityTypeId());

        commentAssociationHandler.showComment(commentMo, null, new DialogFunctor() {
            @Override
            public boolean ok(Date endDate, List<Integer> shareIds) {
                // The end date chosen in the dialog is stored on the association, not on the
                // comment; ok returns false while the comment still has no CATEGORY_ID.
                moSet.update(commentAssocMoKey, CommentAssocType.END_DATE, endDate);
                return commentMo.get(CommentType.CATEGORY_ID) != null;
            }

            @Override
            public void cancel() {
                // Undoes creation in reverse: association first, then the rows whose
                // CommentLgType.ID equals the comment id, then the comment itself.
                moSet.delete(commentAssocMoKey);
                MoList commentLgMos = moSet.getAll(CommentLgType.INSTANCE, new MoFieldFilter(CommentLgType.ID, commentId));

                for (ManagedObject commentLgMo : commentLgMos) {
                    moSet.delete(commentLgMo.getKey());
                }

                moSet.delete(commentMo.getKey());
            }

            @Override
            public boolean isEditionMode() {
                // Both flags are false because this dialog creates a new comment rather than
                // editing or sharing an existing one.
                return false;
            }


            @Override
            public boolean isShare() {
                return false;
            }

        });
    }

    private Integer getSelectedCategoryId() {
        final ManagedObject categoryMo = selectionHandler.getLastSelectedMo(CommentCategoryType.INSTANCE);
        return categoryMo != null ? categoryMo.get(CommentCategoryType.ID) : null;
    }

    /**
     * Uses the same rule as the selection listener: enabled exactly when a portfolio
     * classification is selected.
     */
    protected boolean specificallyEnabled() {
        final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PortfolioClassificationType.INSTANCE);
        return lastSelectedMo != null;
    }
}
