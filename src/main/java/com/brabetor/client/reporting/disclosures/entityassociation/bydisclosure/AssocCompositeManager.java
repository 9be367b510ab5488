/*
 * Builds and tracks the in-memory AssocComposite rows that link one disclosure node to portfolios.
 * The constructor first builds one source row for every portfolio in the MoSet, then builds
 * destination rows from the comment associations whose comment id matches the node and whose
 * entity type is composite. It then replaces every AssocComposite row in the MoSet with the
 * destination rows followed by the source rows. Afterwards, any AssocComposite row that is not in
 * the source list counts as a destination row, including rows added by createDestinationMo. All
 * rows draw their ids from one shared IdCreator.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bydisclosure;

import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collections;
import java.util.Date;

class AssocCompositeManager {
    
    /**
     * Looks up the portfolio by composite id and returns its name, or "" when no such portfolio is
     * in the set, so a missing portfolio yields an empty name instead of an exception.
     */
    public static String getPortfName(ReadOnlyMoSet moSet, Integer compositeId) {
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));
        if (portfMo == null) {
            return "";
        }
        return portfMo.get(PortfolioType.NAME);
    }
    
    /**
     * Holds the rows built for every portfolio; membership in this list is the only thing that
     * separates source rows from destination rows.
     */
    private final MoList sourceAssocMos;
    /**
     * One creator serves source rows, initial destination rows and rows added later, so every
     * AssocComposite row gets its id from the same sequence.
     */
    private final IdCreator assocDisclosureIdCreator;
    private final MoSet moSet;
    
    private final ManagedObject disclosureNodeMo;
    
    private AssocCompositeManager(MoSet moSet, ManagedObject disclosureNodeMo) {
        this.sourceAssocMos = new MoList();
        this.assocDisclosureIdCreator = new IdCreator();
        this.moSet = moSet;
        this.disclosureNodeMo = disclosureNodeMo;
        
        // Source rows must be built before the reset, because the reset puts them into the MoSet
        // and destination checks compare against this list.
        initSourceAssocMos();
        resetLocalAssocMos();
    }
    
    /**
     * Any row, including one the MoSet never held, counts as a destination row unless the source
     * list contains it.
     */
    public boolean isDestinationMo(ManagedObject assocMo) {
        return !sourceAssocMos.contains(assocMo);
    }

    /**
     * Adds a new destination row under a fresh id, copying code, composite and currency from the
     * given row; begin date comes from lastEndDate and the end date is left unset.
     */
    public void createDestinationMo(ManagedObject assocDisclosureMo, Integer disclosureAssocId, Date lastEndDate) {
        Key assocDisclosureKey = KeyBuilder.createSingle(AssocCompositeType.INSTANCE, assocDisclosureIdCreator.nextId());
        ManagedObject assocMo = moSet.create(assocDisclosureKey);

        // The name is looked up again from the portfolio, not copied from the given row, so it is
        // "" when that portfolio is absent.
        moSet.update(assocMo.getKey(), AssocCompositeType.NAME, getPortfName(moSet, assocDisclosureMo.get(AssocCompositeType.COMPOSITE_ID)));
        moSet.update(assocMo.getKey(), AssocCompositeType.DISCLOSURE_ASSOC_ID, disclosureAssocId);
        moSet.update(assocMo.getKey(), AssocCompositeType.CODE, assocDisclosureMo.get(AssocCompositeType.CODE));
        moSet.update(assocMo.getKey(), AssocCompositeType.COMPOSITE_ID, assocDisclosureMo.get(AssocCompositeType.COMPOSITE_ID));
        moSet.update(assocMo.getKey(), AssocCompositeType.BEGIN_DATE, lastEndDate);
        moSet.update(assocMo.getKey(), AssocCompositeType.CURRENCY_ID, assocDisclosureMo.get(AssocCompositeType.CURRENCY_ID));
    }
    
    /**
     * Returns the live list the manager checks against, so changing it changes which rows count as
     * destination rows.
     */
    public MoList getSourceAssocMos() {
        return sourceAssocMos;
    }
    
    /**
     * Reads the current AssocComposite rows from the MoSet, so rows added through
     * createDestinationMo are included.
     */
    public MoList getDestinationAssocMos() {
        return moSet.getAll(AssocCompositeType.INSTANCE, new MoFilter() {
            public boolean accept(ManagedObject assocMo) {
                return !sourceAssocMos.contains(assocMo);
            }
        });
    }
    
    private void initSourceAssocMos() {
        MoList portfMos = moSet.getAll(PortfolioType.INSTANCE);
        
        for (ManagedObject portfMo : portfMos) {
            // A disclosure assoc id of -1 and null dates mark a row that stands for a portfolio
            // with no stored association.
            ManagedObject assocDisclosureMo = createLocalAssocMos(assocDisclosureIdCreator, portfMo, -1);
            sourceAssocMos.add(assocDisclosureMo);
        }
    }
    
    private MoList getInitialDestinationAssocMos() {
        MoList destinationAssocMos = new MoList();
        
        MoList gipsDisclosureAssocMos = getDisclosureAssocMosForSelectedEntity();
        for (ManagedObject gipsDisclosureAssocMo : gipsDisclosureAssocMos) {

            ManagedObject assocDisclosureMo = createLocalAssocMos(assocDisclosureIdCreator, gipsDisclosureAssocMo);
            // Associations whose portfolio is not in the MoSet give null and are dropped, so the
            // result can be shorter than the association list.
            if (assocDisclosureMo != null) {
                destinationAssocMos.add(assocDisclosureMo);
            }
        }
        
        return destinationAssocMos;
    }
    
    private void resetLocalAssocMos() {
        // Clears all AssocComposite rows before the new list is loaded.
        moSet.reset(new ObjectType[]{AssocCompositeType.INSTANCE}, Collections.<ManagedObject>emptyList());
        
        MoList assocMos = new MoList();
        assocMos.addAll(getInitialDestinationAssocMos());
        // Destination rows are added before source rows, so they come first in the list handed to
        // the reset.
        assocMos.addAll(sourceAssocMos);
        
        moSet.reset(new ObjectType[]{AssocCompositeType.INSTANCE}, assocMos);
    }
    
    // Entity type 60 marks associations whose entity id is a portfolio (composite)
    private MoList getDisclosureAssocMosForSelectedEntity() {
        // Keeps only associations that carry the node's comment id and have the composite entity
        // type.
        return moSet.getAll(CommentAssocType.INSTANCE, new AndFilter(new MoFilter[]{
                new MoFieldFilter(CommentAssocType.COMMENT_ID, disclosureNodeMo.get(CommentNodeType.COMMENT_ID)),
                new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)}));
    }

    
    /**
     * Builds a source row from a portfolio; the row is only returned, and the caller must add it
     * to the MoSet.
     */
    private ManagedObject createLocalAssocMos(IdCreator idCreator, ManagedObject portfMo, Integer disclosureAssocId) {
        ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(AssocCompositeType.INSTANCE)
                .set(AssocCompositeType.ID, idCreator.nextId())
                .set(AssocCompositeType.NAME, portfMo.get(PortfolioType.NAME))
                .set(AssocCompositeType.COMPOSITE_ID, portfMo.get(PortfolioType.ID))
                .set(AssocCompositeType.DISCLOSURE_ASSOC_ID, disclosureAssocId)
                .set(AssocCompositeType.CODE, portfMo.get(PortfolioType.CODE))
                .set(AssocCompositeType.CURRENCY_ID, portfMo.get(PortfolioType.CURRENCY_ID))
                .set(AssocCompositeType.BEGIN_DATE, null)
                .set(AssocCompositeType.END_DATE, null);
        return moBuilder.getMo();
    }
    
    private ManagedObject createLocalAssocMos(IdCreator idCreator, ManagedObject gipsDisclosureAssocMo) {
        // ENTITY_ID is read as a portfolio id. If that portfolio is not in the MoSet, no row is
        // built and null is returned.
        Key portfMoKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, gipsDisclosureAssocMo.get(CommentAssocType.ENTITY_ID));
        ManagedObject portfMo = moSet.findMo(portfMoKey);
        if (portfMo == null) {
            return null;
        }
        
        // Unlike a source row, this row takes its disclosure assoc id and both dates from the
        // comment association.
        ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(AssocCompositeType.INSTANCE)
                .set(AssocCompositeType.ID, idCreator.nextId())
                .set(AssocCompositeType.COMPOSITE_ID, portfMo.get(PortfolioType.ID))
                .set(AssocCompositeType.NAME, portfMo.get(PortfolioType.NAME))
                .set(AssocCompositeType.DISCLOSURE_ASSOC_ID, gipsDisclosureAssocMo.get(CommentAssocType.ID))
                .set(AssocCompositeType.CODE, portfMo.get(PortfolioType.CODE))
                .set(AssocCompositeType.CURRENCY_ID, portfMo.get(PortfolioType.CURRENCY_ID))
                .set(AssocCompositeType.BEGIN_DATE, gipsDisclosureAssocMo.get(CommentAssocType.BEGIN_DATE))
                .set(AssocCompositeType.END_DATE, gipsDisclosureAssocMo.get(CommentAssocType.END_DATE));
        return moBuilder.getMo();
    }
    
    /**
     * The constructor does all the loading, so the returned manager has its rows in the MoSet
     * already.
     */
    static AssocCompositeManager init(MoSet moSet, ManagedObject disclosureNodeMo) {
        return new AssocCompositeManager(moSet, disclosureNodeMo);
    }
}
