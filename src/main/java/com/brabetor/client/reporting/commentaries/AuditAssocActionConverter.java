/*
 * Drives an audit action column for rows that stand for entities. A row shows an audit icon when
 * any comment association on its entity has audit records. Activating the action opens an audit
 * dialog over those associations. The EntityProvider turns a row object into an entity type id and
 * entity id, and getAssocMosForEntity uses these ids to collect the associations; both process and
 * hasAudit rely on it. Every icon, stringifier or hasAction call runs hasAudit again, which
 * queries the shared MoSet each time.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.GipsDisclosureAssocAuditPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.resources.IconsResource;

import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class AuditAssocActionConverter implements ActionConverter {

    /**
     * Adapts a row object to the keys used for the lookup. The two ids are matched against
     * CommentAssocType.ENTITY_TYPE_ID and ENTITY_ID, so they must use the same id spaces.
     * getStringifier is used only to build the dialog title.
     */
    public interface EntityProvider {
        Integer getEntityTypeId(ManagedObject holdingMo);

        Integer getEntityId(ManagedObject holdingMo);

        MoStringifier getStringifier();
    }

    /**
     * Renders an audit record as the association it belongs to, not as the record itself.
     */
    private final MoStringifier entityStringifier;

    /**
     * The display name of the comment type, looked up once and passed to the audit panel as its
     * entity label.
     */
    private final String entityLabel;

    private final EntityProvider entityProvider;

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final JComponent parent;

    /**
     * Builds the stringifier and label once here, so each process call reuses them.
     */
    public AuditAssocActionConverter(final EntityProvider entityProvider, final MoSet moSet, final MoAccess moAccess, final MoSelectionHandler selectionHandler,
            final JComponent parent) {
        this.entityProvider = entityProvider;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.parent = parent;

        final MoStringifier assocStringifier = TypeStringifiers.getStringifier(CommentAssocType.INSTANCE);

        this.entityStringifier = new MoStringifier() {

            @Override
            public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {
                // The moSet here is the toString parameter, which shadows the field. The
                // COMMENT_ASSOC_ID link is therefore resolved in whatever set the caller passes,
                // not necessarily the converter's own.
                final ManagedObject assocMo = MoLinkUtils.findTargetMo(auditMo, CommentAssocAuditType.COMMENT_ASSOC_ID, moSet);
                return assocStringifier.toString(assocMo, moSet);
            }
        };

        entityLabel = moAccess.getDescriptionHandler().getName(CommentType.INSTANCE);

    }

    /**
     * Wraps the lookup and dialog in a busy indicator on parent. The finally block clears it on
     * every exit path, including the early return and any exception.
     */
    @Override
    public void process(final ManagedObject entityClassifNodeMo) {
        GUIUtils.busyOn(parent);
        try {
            final MoList assocMosForEntity = getAssocMosForEntity(entityClassifNodeMo);
            // An entity with no associations opens no dialog.
            if (assocMosForEntity.isEmpty()) {
                return;
            }
            // The panel receives the entity's associations along with the comment-type constraint
            // below.
            final GipsDisclosureAssocAuditPanel disclosureAssocAuditPanel = new GipsDisclosureAssocAuditPanel(moSet, moAccess, selectionHandler,
                    assocMosForEntity,
                    entityLabel, entityStringifier, getCommentTypeConstraint());

            // The dialog title is the row object rendered by the provider's stringifier.
            final String title = entityProvider.getStringifier().toString(entityClassifNodeMo, moSet);
            new DefaultAuditDialog(CommentAssocType.INSTANCE, title, disclosureAssocAuditPanel, parent, moAccess).setVisible(true);
        } finally {
            GUIUtils.busyOff(parent);
        }
    }

    /**
     * Requires the comment id to be greater than ALL_COMMENT_ID. Chains association to comment to
     * category through equality constraints, and keeps only categories whose type is MO_DISCLOSURE
     * or MO_FOOTNOTE.
     */
    private Constraint getCommentTypeConstraint() {
        return Constraints.and(Constraints.greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
                Constraints.equal(CommentAssocType.COMMENT_ID, CommentType.ID),
                Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                Constraints.in(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, Arrays.asList(TCommentCategoryTypeType.MO_DISCLOSURE.getId(), TCommentCategoryTypeType.MO_FOOTNOTE.getId())));
    }

    /**
     * The action exists only where audit records exist; isEnabled and isVisible always return
     * true.
     */
    @Override
    public boolean hasAction(final ManagedObject entityClassifNodeMo) {
        return hasAudit(entityClassifNodeMo);
    }

    @Override
    public boolean isEnabled(final ManagedObject entityClassifNodeMo) {
        return true;
    }

    @Override
    public boolean isVisible(final ManagedObject entityClassifNodeMo) {
        return true;
    }

    @Override
    public String getToolTip(final ManagedObject entityClassifNodeMo) {
        return null;
    }

    @Override
    public ImageIcon toIcon(final ManagedObject entityClassifNodeMo) {
        // Uses the same hasAudit test as hasAction, so the icon appears exactly where the action
        // does; otherwise it returns null.
        if (hasAudit(entityClassifNodeMo)) {
            return IconsResource.getImageIcon("audit.blue.12");
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        // A new stringifier is created on each call. It ignores its moSet argument, because
        // hasAudit reads the field.
        return new MoStringifier() {
            @Override
            public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
                return hasAudit(mo) ? "TRUE" : "FALSE";
            }
        };
    }

    /**
     * Collects the ids of the entity's associations, then asks whether any CommentAssocAuditType
     * object has a COMMENT_ASSOC_ID among them.
     */
    private boolean hasAudit(final ManagedObject entityClassifNodeMo) {
        final List<ManagedObject> assocMosForEntity = getAssocMosForEntity(entityClassifNodeMo);

        final List<Integer> ids = MoUtils.getValues(assocMosForEntity, CommentAssocType.ID);

        return moSet.hasObjects(CommentAssocAuditType.INSTANCE, new InMoFilter(CommentAssocAuditType.COMMENT_ASSOC_ID, ids));
    }

    private MoList getAssocMosForEntity(final ManagedObject entityClassifNodeMo) {
        final Integer entityTypeId = entityProvider.getEntityTypeId(entityClassifNodeMo);
        final Integer entityId = entityProvider.getEntityId(entityClassifNodeMo);

        // Direct matches need both the entity id and the entity type id to be equal.
        final AndFilter entityFilter = new AndFilter(new MoFieldFilter(CommentAssocType.ENTITY_ID, entityId),
                new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, entityTypeId));

        final MoList assocMosForEntity;
        // entity type 1 also takes the associations of its share classes (entity type 11)
        if (TEntityTypeType.PORTFOLIO == entityTypeId) {
            // Finds the share-class rows whose PORTF_ID is the portfolio id and takes their
            // PORTF_SHARE_ID values.
            final MoList portfolioAndShareClasses = moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFieldFilter(PortfolioShareClassType.PORTF_ID, entityId));
            final List<Integer> portShareIds = portfolioAndShareClasses.getValues(PortfolioShareClassType.PORTF_SHARE_ID);

            // Keeps direct matches, or PORTF_SHARE associations whose entity id is among the share
            // ids. For example, portfolio 7 with shares 70 and 71 yields its own associations plus
            // those on entities 70 and 71.
            assocMosForEntity = moSet.getAll(CommentAssocType.INSTANCE, new OrFilter(entityFilter, new AndFilter(new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                    new InMoFilter(CommentAssocType.ENTITY_ID, portShareIds))));
        } else {
            // For any other entity type, only direct matches are returned.
            assocMosForEntity = moSet.getAll(CommentAssocType.INSTANCE, entityFilter);
        }
        return assocMosForEntity;
    }
}
