/*
 * Builds the in-memory rows of a disclosure-to-entity association table, kept in a shared MoSet
 * under the AssocDisclosureFootNote type, which is not persisted. Construction creates one source
 * row for each disclosure loaded in the set. setCurrentEntityAssoc then replaces the type's
 * contents with destination rows, gathered from the selected entity node and each of its
 * ancestors, followed by those same source rows. Rows are told apart by identity, so any row not
 * in the source list counts as a destination, including rows added through createDestinationMo. A
 * single IdCreator supplies the ID of every row the manager builds.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.client.reporting.commentaries.utils.EntityClassificationNodeUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import com.brabetor.metamodel.typology.TEntityTypeType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AssocDisclosureFootNoteManager {
    /**
     * Built once in the constructor and kept for the manager's life. The same instances go back
     * into the set on every reset, so identity checks with contains stay valid.
     */
    private final List<ManagedObject> sourceAssocMos = new ArrayList<ManagedObject>();
    /**
     * Shared by source rows, rebuilt destination rows and rows from createDestinationMo, so all
     * their ID keys come from one sequence.
     */
    private final IdCreator assocDisclosureIdCreator = new IdCreator();

    private final MoAccess moAccess;
    private final MoSet moSet;
    /**
     * Null means no entity is selected, and resetLocalAssocMos then leaves the type empty.
     */
    private ManagedObject currentEntityAssocMo;

    public static AssocDisclosureFootNoteManager init(MoSet moSet, MoAccess moAccess) {
        return new AssocDisclosureFootNoteManager(moSet, moAccess);
    }

    private AssocDisclosureFootNoteManager(MoSet moSet, MoAccess moAccess) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        // Must run after moSet is assigned, since it reads the disclosures from it.
        initSourceAssocMos();
    }

    public void setCurrentEntityAssoc(ManagedObject currentEntityAssocMo) {
        this.currentEntityAssocMo = currentEntityAssocMo;
        // Every call discards all rows of the type, including those added by createDestinationMo,
        // and rebuilds the destination rows with new IDs from the stored associations.
        resetLocalAssocMos();
    }

    /**
     * True for any row outside the source list, so a row this manager never built also counts as a
     * destination.
     */
    public boolean isDestinationMo(ManagedObject assocMo) {
        return !sourceAssocMos.contains(assocMo);
    }

    /**
     * Adds a row directly to moSet instead of going through reset. Code, disclosure, category type
     * and short definition are copied from the given row, the begin date is lastEndDate, and the
     * association and share IDs come from the caller. The row lasts only until the next
     * setCurrentEntityAssoc.
     */
    public void createDestinationMo(ManagedObject assocDisclosureMo, Integer disclosureAssocId, Date lastEndDate, Integer shareId) {
        Key assocDisclosureKey = KeyBuilder.createSingle(AssocDisclosureFootNoteType.INSTANCE, assocDisclosureIdCreator.nextId());
        ManagedObject assocMo = moSet.create(assocDisclosureKey);
        moSet.update(assocMo.getKey(), AssocDisclosureFootNoteType.DISCLOSURE_ASSOC_ID, disclosureAssocId);
        moSet.update(assocMo.getKey(), AssocDisclosureFootNoteType.CODE, assocDisclosureMo.get(AssocDisclosureFootNoteType.CODE));
        moSet.update(assocMo.getKey(), AssocDisclosureFootNoteType.DISCLOSURE_ID, assocDisclosureMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ID));
        moSet.update(assocMo.getKey(), AssocDisclosureFootNoteType.COMMENT_CATEGORY_TYPE_ID, assocDisclosureMo.get(AssocDisclosureFootNoteType.COMMENT_CATEGORY_TYPE_ID));
        moSet.update(assocMo.getKey(), AssocDisclosureFootNoteType.BEGIN_DATE, lastEndDate);
        moSet.update(assocMo.getKey(), AssocDisclosureFootNoteType.SHORT_DEFINITION, assocDisclosureMo.get(AssocDisclosureFootNoteType.SHORT_DEFINITION));
        moSet.update(assocMo.getKey(), AssocDisclosureFootNoteType.PORTF_SHARE_ID, shareId);
    }

    /**
     * Return all associations created on the selected entity node or one of its ancestors
     */
    public List<ManagedObject> getDestinationAssocMos() {
        return moSet.getAll(AssocDisclosureFootNoteType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(ManagedObject assocMo) {
                return !sourceAssocMos.contains(assocMo);
            }
        });
    }

    /**
     * For each Disclosure found in the model, construct a local #AssocDisclosureFootNote not saved in the database
     */
    private void initSourceAssocMos() {
        List<ManagedObject> disclosureMos = moSet.getAll(CommentType.INSTANCE); // For all available disclosures in the model
        for (ManagedObject disclosureMo : disclosureMos) {
            Integer disclosureId = disclosureMo.get(CommentType.ID);
            // Sets the association ID to -1, leaves entity, dates, condition and share null, and
            // sets IS_DIRECT to false.
            ManagedObject assocDisclosureMo = createLocalAssocMos(assocDisclosureIdCreator, disclosureId, -1, null, null, null, null, null, false);
            sourceAssocMos.add(assocDisclosureMo);
        }
    }

    /**
     * Retrieve #AssocDisclosureFootNote for currentEntityAssocMo to initialize the destination table
     */
    private List<ManagedObject> getInitialDestinationAssocMos() {
        List<ManagedObject> destinationAssocMos = new ArrayList<ManagedObject>();
        // Only the first level is flagged direct, because the recursion passes false for every
        // ancestor.
        retrieveAssocAtAGivenLevel(currentEntityAssocMo, destinationAssocMos, true);
        return destinationAssocMos;
    }

    /**
     * Fill destinationAssocMos for entityAssocMo
     */
    private void retrieveAssocAtAGivenLevel(ManagedObject entityAssocMo, List<ManagedObject> destinationAssocMos, boolean isDirectAssociation) {
        // The node's own rows come first, then its parent's, and so on up the chain. Example: a
        // node with two associations whose parent has one yields three rows, and only the first
        // two are direct.
        List<ManagedObject> disclosureAssocMos = getDisclosureAssocMosForSelectedEntity(entityAssocMo);
        for (ManagedObject disclosureAssocMo : disclosureAssocMos) {
            Integer shareId = null;
            // 11 is the share class entity type
            if (TEntityTypeType.PORTF_SHARE == disclosureAssocMo.get(CommentAssocType.ENTITY_TYPE_ID)) {
                // For a share class association the entity ID also becomes the share ID; for other
                // entity types the share ID stays null.
                shareId = disclosureAssocMo.get(CommentAssocType.ENTITY_ID);

            }
            Integer disclosureId = disclosureAssocMo.get(CommentAssocType.COMMENT_ID);
            ManagedObject assocDisclosureMo = createLocalAssocMos(assocDisclosureIdCreator, disclosureId, disclosureAssocMo.get(CommentAssocType.ID), disclosureAssocMo.get(CommentAssocType.ENTITY_ID), disclosureAssocMo.get(CommentAssocType.BEGIN_DATE), disclosureAssocMo.get(CommentAssocType.END_DATE), disclosureAssocMo.get(CommentAssocType.CONDITION_XML), shareId, isDirectAssociation);
            destinationAssocMos.add(assocDisclosureMo);
        }
        // Recursion ends at the first node for which the parent lookup returns null.
        ManagedObject parentAssocMo = DisclosureFootNoteAssociationMainPanel.getParentEntityAssocMo(entityAssocMo, moSet);
        if (parentAssocMo != null) {
            retrieveAssocAtAGivenLevel(parentAssocMo, destinationAssocMos, false);
        }
    }

    /**
     * Reset model contents of #AssocDisclosureFootNote to update table display
     */
    private void resetLocalAssocMos() {
        // The first reset empties the type, so a null current entity leaves no rows at all, not
        // even source rows.
        moSet.reset(new ObjectType[] {AssocDisclosureFootNoteType.INSTANCE}, Collections.<ManagedObject>emptyList());
        if (currentEntityAssocMo == null) return;
        else {
            List<ManagedObject> assocMos = new ArrayList<ManagedObject>();
            assocMos.addAll(getInitialDestinationAssocMos());
            // Destination rows come before the source rows in the list given to the second reset.
            assocMos.addAll(sourceAssocMos);
            moSet.reset(new ObjectType[] {AssocDisclosureFootNoteType.INSTANCE}, assocMos);
        }
    }

    private List<ManagedObject> getDisclosureAssocMosForSelectedEntity(ManagedObject entityClassifNodeMo) {

        // EntityClassificationNodeUtils resolves, through the set, which entity the node stands
        // for and what type it is.
        Integer selectedEntityId = EntityClassificationNodeUtils.getSelectedEntityId(entityClassifNodeMo, moSet);
        Integer selectedEntityTypeId = EntityClassificationNodeUtils.getSelectedEntityTypeId(entityClassifNodeMo, moSet);

        // 1 is the portfolio entity type: associations on its share classes (type 11) are included too
        if (TEntityTypeType.PORTFOLIO == selectedEntityTypeId) {
            // Collects the IDs of the share classes that belong to the selected portfolio.
            List<Integer> portShareIds = moSet.getAll(PortfolioShareClassType.INSTANCE,
                    new MoFieldFilter(PortfolioShareClassType.PORTF_ID, selectedEntityId)).getValues(PortfolioShareClassType.PORTF_SHARE_ID);
            MoFilter portShareFilter = new AndFilter(new MoFilter[]{
                    new InMoFilter(CommentAssocType.ENTITY_ID, portShareIds),
                    new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE)
            });
            MoFilter portfolioFilter = new AndFilter(new MoFilter[]{
                    new MoFieldFilter(CommentAssocType.ENTITY_ID, selectedEntityId),
                    new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, selectedEntityTypeId)
            });
            // Example: for portfolio 5 with share classes 51 and 52, the result holds associations
            // on entity 5 of the portfolio type plus those on entity 51 or 52 of the share class
            // type. An entity 51 of any other type is not matched.
            return moSet.getAll(CommentAssocType.INSTANCE,
                    new OrFilter(new MoFilter[] {
                            portfolioFilter,
                            portShareFilter
                    })
            );
        }
        else {
            // Any other entity type matches only on the exact pair of entity ID and type.
            return moSet.getAll(CommentAssocType.INSTANCE,
                    new AndFilter(new MoFilter[]{
                            new MoFieldFilter(CommentAssocType.ENTITY_ID, selectedEntityId),
                            new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, selectedEntityTypeId)
                    }));
        }
    }

    /**
     * Construct a #ManagedObject of the input type (#AssocDisclosureFootNoteType) with the input values for each field
     */
    private ManagedObject createLocalAssocMos(IdCreator idCreator, Integer disclosureId, Integer disclosureAssocId, Integer entityId, Date beginDate, Date endDate, String conditionXml, Integer shareId, boolean isDirectAssociation) {
        // The disclosure and its category must both already be loaded in moSet, because their
        // fields are read without a null check.
        ManagedObject disclosureMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE, disclosureId));
        Integer categoryId = disclosureMo.get(CommentType.CATEGORY_ID);
        ManagedObject categoryMo = moSet.findMo(KeyBuilder.createSingle(CommentCategoryType.INSTANCE, categoryId));
        ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(AssocDisclosureFootNoteType.INSTANCE)
                .set(AssocDisclosureFootNoteType.ID, idCreator.nextId())
                .set(AssocDisclosureFootNoteType.DISCLOSURE_ID, disclosureId)
                .set(AssocDisclosureFootNoteType.DISCLOSURE_ASSOC_ID, disclosureAssocId)
                .set(AssocDisclosureFootNoteType.ENTITY_ID, entityId)
                .set(AssocDisclosureFootNoteType.CODE, disclosureMo.get(CommentType.EXT_CODE))
                .set(AssocDisclosureFootNoteType.STATUS_ID, disclosureMo.get(CommentType.STATUS_ID))
                .set(AssocDisclosureFootNoteType.COMMENT_CATEGORY_TYPE_ID, categoryMo.get(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID))
                .set(AssocDisclosureFootNoteType.COMMENT_CATEGORY_ID, categoryMo.get(CommentCategoryType.ID))
                .set(AssocDisclosureFootNoteType.BEGIN_DATE, beginDate)
                .set(AssocDisclosureFootNoteType.PORTF_SHARE_ID, shareId)
                .set(AssocDisclosureFootNoteType.IS_DIRECT, isDirectAssociation)
                .set(AssocDisclosureFootNoteType.CONDITION, conditionXml)
                .set(AssocDisclosureFootNoteType.END_DATE, endDate);

        // Looks for the disclosure's text in the locale's language. If none exists the short
        // definition stays unset, and if several match the first one is used.
        List<ManagedObject> filteredDisclosureLgMos = moSet.getAll(CommentLgType.INSTANCE,
                new AndFilter(new MoFilter[]{
                        new MoFieldFilter(CommentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),
                        new MoFieldFilter(CommentLgType.ID, disclosureId)
                }));
        if (!filteredDisclosureLgMos.isEmpty()) {
            ManagedObject filteredDisclosureLgMo = filteredDisclosureLgMos.get(0);
            moBuilder.set(AssocDisclosureFootNoteType.SHORT_DEFINITION, filteredDisclosureLgMo.get(CommentLgType.SHORT_DEFINITION));
        }
        // The row is only built, not added to moSet; callers collect it and put it in through
        // reset.
        return moBuilder.getMo();
    }
}
