/*
 * Provides an action that, for a portfolio classification carrying a portfolio id, creates a new
 * comment with its language rows and opens the comment dialog in share mode. Comment and
 * association ids come from the shared association handler, and every object is written into the
 * same MoSet. The dialog functor decides the outcome: ok writes one share association per chosen
 * id, each with the dialog's end date, while cancel deletes the language rows and the comment made
 * before the dialog opened. Enablement follows the selected portfolio classification, checked both
 * by a selection listener and by specificallyEnabled.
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
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.util.Date;
import java.util.List;

/**
 * Creates one comment and, on ok, one association per selected share, so a single comment can be
 * shared by several share entities.
 */
public class AddAssociationPortfShareAction extends MoAction {

    /**
     * Working set where the comment, its language rows and the associations are created, and from
     * which cancel deletes them.
     */
    private final MoSet moSet;
    /**
     * Supplies the next comment and association ids and shows the comment dialog.
     */
    private final ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler;
    private final MoAccess moAccess;
    private final PortfolioLanguageCache portfolioLanguageCache;

    public AddAssociationPortfShareAction(MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly,
                                          ManagementCommentAssociationMainPanel.CommentAssociationHandler commentAssociationHandler,
                                          MoAccess moAccess, PortfolioLanguageCache portfolioLanguageCache) {
        // The action is bound to portfolio classification objects; read-only rights give the base
        // action Access.NONE, otherwise Access.FULL.
        super(PortfolioClassificationType.INSTANCE,
                selectionHandler,
                isRightReadOnly ? Access.NONE : Access.FULL);
        this.moSet = moSet;
        this.commentAssociationHandler = commentAssociationHandler;
        this.moAccess = moAccess;
        this.portfolioLanguageCache = portfolioLanguageCache;

        putValue(SMALL_ICON, IconsResource.getImageIcon("new.share"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("create.comment.share"));

        selectionHandler.addListener(PortfolioClassificationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfolioClassifMo) {
                // Enabled only for a classification that carries a portfolio id, since shares
                // belong to a portfolio.
                setEnabled(portfolioClassifMo != null
                        && portfolioClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID) != null);
            }
        });
        // Starts disabled until the listener sees a classification with a portfolio id.
        setEnabled(false);
    }

    public void actionPerformed() {

        // Null when no comment category is selected; it is passed unchanged to the comment
        // creator.
        Integer categoryId = getSelectedCategoryId();

        // Unlike the single-entity action, no association is created up front; associations are
        // only written when ok succeeds.
        CommentCreator commentCreator = new CommentCreator(moSet, moAccess, portfolioLanguageCache);
        // The id is fixed before the dialog opens because the comment, its language rows, every
        // later association and the cancel cleanup all key on it.
        final Integer commentId = commentAssociationHandler.getNextCommentId();
        final ManagedObject commentMo = commentCreator.createCommentMo(commentId, categoryId);
        commentCreator.createCommentLgMos(commentId);

        commentAssociationHandler.showComment(commentMo, null, new DialogFunctor() {
            @Override
            public boolean ok(Date endDate, List<Integer> shareIds) {

                // An empty share list or a missing category returns false so the dialog stays open
                // and nothing is associated.
                if (shareIds.isEmpty())
                    return false;

                // Reads the category from the comment object rather than reusing the value
                // captured when the action started, shadowing the outer categoryId.
                Integer categoryId = commentMo.get(CommentType.CATEGORY_ID);

                if (categoryId == null)
                    return false;

                // Each share gets its own association id from the handler, all pointing to the
                // same comment id and end date.
                for (Integer shareId : shareIds) {
                    createCommentAssoc(commentId, shareId, endDate);
                }

                return true;
            }

            @Override
            public void cancel() {
                // Language rows are matched by their ID field equal to commentId, then deleted one
                // by one before the comment itself.
                MoList commentLgMos = moSet.getAll(CommentLgType.INSTANCE, new MoFieldFilter(CommentLgType.ID, commentId));

                for (ManagedObject commentLgMo : commentLgMos) {
                    moSet.delete(commentLgMo.getKey());
                }

                moSet.delete(commentMo.getKey());
            }

            // Tells the dialog this is a new comment, not an edit of an existing one.
            @Override
            public boolean isEditionMode() {
                return false;
            }

            // Tells the dialog to work in share mode, which is how ok receives a list of share
            // ids.
            @Override
            public boolean isShare() {
                return true;
            }

        });

    }

    /**
     * Called once per share id, so three ids in ok produce three associations with distinct ids
     * but one comment id and end date.
     */
    private void createCommentAssoc(Integer commentId, Integer shareId, Date endDate) {
        final Key commentAssocMoKey = KeyBuilder.createSingle(CommentAssocType.INSTANCE,
                commentAssociationHandler.getNextCommentAssocId());
        // The key is created in the set first, since the four updates below all address it.
        moSet.create(commentAssocMoKey);

        moSet.update(commentAssocMoKey, CommentAssocType.COMMENT_ID, commentId);
        moSet.update(commentAssocMoKey, CommentAssocType.ENTITY_ID, shareId);
        // entity type id of a share
        moSet.update(commentAssocMoKey, CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE);
        moSet.update(commentAssocMoKey, CommentAssocType.END_DATE, endDate);
    }

    private Integer getSelectedCategoryId() {
        // Uses the last selected comment category, returning null when there is none.
        final ManagedObject categoryMo = selectionHandler.getLastSelectedMo(CommentCategoryType.INSTANCE);
        return categoryMo != null ? categoryMo.get(CommentCategoryType.ID) : null;
    }

    /**
     * Applies the same portfolio-id test as the selection listener, here against the last selected
     * classification.
     */
    protected boolean specificallyEnabled() {
        final ManagedObject portfolioClassifMo = selectionHandler.getLastSelectedMo(PortfolioClassificationType.INSTANCE);
        return portfolioClassifMo != null
                && portfolioClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID) != null;
    }

}
