/*
 * Turns a treatment whose portfolio field holds the all-portfolios sentinel into a sequence that
 * runs one copy of that treatment per portfolio the user may see. Six static factories fix a
 * combination of three flags: attribution-only, with aggregated portfolios, and GIPS.
 * getConstraint turns that combination into one portfolio filter for the authorized query. The
 * rest follows one path: read the field, query the matching ids, open a parallel block and add a
 * clone of the parent per id. Each clone swaps in the portfolio id, and it sets the entity type
 * field too when one was given. Any other id makes resolve return null.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Collection;

/**
 * Expands the "all portfolios" placeholder into one parallel treatment per visible portfolio, with
 * the portfolio filter picked by the factory used.
 */
public class AllPortfolioPreProcessor implements SequencePreProcessor {

    /**
     * Compared with the sentinel, set to each portfolio id in the children, and its object type is
     * the type of every generated child.
     */
    private final Field portfIdField;
    /**
     * Null unless the instance was built by createWithEntityType.
     */
    private final Field entityTypeIdField;
    /**
     * The three flags are read only in getConstraint.
     */
    private final boolean isAttribOnly;
    private final boolean withAggregatedPtf;
    private final boolean isGips;
    private final Db db;
    /**
     * Named true constants make the factory calls readable; the negated form passes false.
     */
    private static final boolean WITH_AGGREGATED_PTF = true;
    private static final boolean ATTRIB_USED_ONLY = true;
    private static final boolean FOR_GIPS = true;

    public static AllPortfolioPreProcessor createForGips(Field portfIdField,
            Db db) {
        // GIPS variant: not attribution-only and without aggregated portfolios, so getConstraint
        // picks the GIPS-used filter.
        return new AllPortfolioPreProcessor(portfIdField, null, !ATTRIB_USED_ONLY, !WITH_AGGREGATED_PTF, FOR_GIPS,db);
    }

    /**
     * Attribution-only without aggregated portfolios, so getConstraint returns
     * getAttribStandardConstraint.
     */
    public static AllPortfolioPreProcessor createForAttribUsedWithoutAggregated(Field portfIdField,
            Db db) {
        return new AllPortfolioPreProcessor(portfIdField, null, ATTRIB_USED_ONLY, !WITH_AGGREGATED_PTF, !FOR_GIPS,db);
    }

    /**
     * Attribution-only with aggregated portfolios, so getConstraint returns
     * getAttribWithoutGipsConstraint.
     */
    public static AllPortfolioPreProcessor createForAttribUsed(Field portfIdField,
            Db db) {
        return new AllPortfolioPreProcessor(portfIdField, null, ATTRIB_USED_ONLY, WITH_AGGREGATED_PTF, !FOR_GIPS,db);
    }
    public static AllPortfolioPreProcessor create(Field portfIdField,
            Db db) {
        // Default variant: includes aggregated portfolios and is not restricted to attribution use
        // or GIPS.
        return new AllPortfolioPreProcessor(portfIdField, null, !ATTRIB_USED_ONLY, WITH_AGGREGATED_PTF, !FOR_GIPS,db);
    }

    /**
     * Same filter as create, plus each child gets entityTypeIdField set to 1.
     */
    public static AllPortfolioPreProcessor createWithEntityType(Field portfIdField, Field entityTypeIdField,
            Db db) {
        return new AllPortfolioPreProcessor(portfIdField, entityTypeIdField, !ATTRIB_USED_ONLY, WITH_AGGREGATED_PTF, !FOR_GIPS,db);
    }

    /**
     * No flag set, so getConstraint returns getStandardConstraint.
     */
    public static AllPortfolioPreProcessor createWithoutAggregated(Field portfIdField, Db db) {
        return new AllPortfolioPreProcessor(portfIdField, null, !ATTRIB_USED_ONLY, !WITH_AGGREGATED_PTF, !FOR_GIPS,db);
    }

    /**
     * Private, so each instance carries one of the flag combinations fixed by the factories above.
     */
    private AllPortfolioPreProcessor(Field portfIdField, Field entityTypeIdField,
            boolean isAttribOnly, boolean withAggregatedPtf, boolean isGips,
            Db db) {
        this.portfIdField = portfIdField;
        this.entityTypeIdField = entityTypeIdField;
        this.isAttribOnly = isAttribOnly;
        this.withAggregatedPtf = withAggregatedPtf;
        this.isGips = isGips;
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo,
            Long taskExecId,
            int userId) throws MessageException {
        // A null value fails the equals check, so resolve returns null for it.
        Integer ptfId = (Integer) treatmentParentMo.get(portfIdField);
        if (PortfolioType.ALL_PORTFOLIOS_ID.equals(ptfId)) {
            return getAllVisiblePortfolios(treatmentParentMo, taskExecId, userId, db);
        }
        return null;
    }

    private Sequence getAllVisiblePortfolios(ManagedObject treatmentParentMo,
            Long taskExecId,
            int userId,
            Db db) {
        // Only portfolio ids are fetched, filtered both by this instance's constraint and by what
        // the user is authorized to see.
        Collection<ManagedObject> ptfMos = AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE,
                new Field[]{PortfolioType.ID},
                getConstraint(),
                userId,
                db);
        // The sequence gets the fixed label "Sequence", whichever filter was used.
        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence",
                treatmentParentMo,
                taskExecId);
        return buildParallelTreatments(sequencialTreatments,
                ptfMos,
                treatmentParentMo);
    }

    private Sequence buildParallelTreatments(SequencialTreatments sequencialTreatments,
            Collection<ManagedObject> ptfMos,
            ManagedObject treatmentParentMo) {
        ParallelTreatments parallelTreatments;
        // An empty query result still opens and closes a parallel block, leaving it with no
        // treatments.
        parallelTreatments = sequencialTreatments.inParallel();
        for (ManagedObject ptfMo : ptfMos) {
            parallelTreatments.addTreatment(createInternalExecMo(ptfMo,
                    treatmentParentMo));
        }
        // Every child is added before endParallel closes the block, and get() then yields the
        // finished sequence.
        return parallelTreatments.endParallel().get();
    }

    private Constraint getConstraint() {
        // isAttribOnly is checked first, so isGips only matters when attribution-only is off; no
        // factory sets both.
        if (isAttribOnly) {
            // Trace: createForAttribUsed has withAggregatedPtf true and gets
            // getAttribWithoutGipsConstraint, while createForAttribUsedWithoutAggregated has it
            // false and gets getAttribStandardConstraint.
            return withAggregatedPtf ? PortfolioConstraints.getAttribWithoutGipsConstraint() : PortfolioConstraints.getAttribStandardConstraint();
        } else if (isGips) {
            // Reached only through createForGips; its withAggregatedPtf value of false plays no
            // part in this branch.
            return PortfolioConstraints.getStandardGipsUsedConstraint();
        } else {
            // create and createWithEntityType have withAggregatedPtf true and get
            // getWithoutGipsConstraint, while createWithoutAggregated gets getStandardConstraint.
            return withAggregatedPtf ? PortfolioConstraints.getWithoutGipsConstraint() : PortfolioConstraints.getStandardConstraint();
        }
    }

    private ManagedObject createInternalExecMo(ManagedObject ptfMo,
            ManagedObject treatmentParentMo) {
        // A fresh object of the treatment type is built rather than cloning the parent, and it is
        // filled field by field below.
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(portfIdField.getObjectType());
        for (Field field : portfIdField.getObjectType().getFields()) {
            // The lookup is by name in the same object type, so each value read from the parent is
            // the one stored under that field's name.
            Field lotField = portfIdField.getObjectType().getField(field.getName());
            managedObjectBuilder.set(field, treatmentParentMo.get(lotField));
        }
        // Set after the copy loop, so the portfolio id replaces the ALL_PORTFOLIOS_ID sentinel
        // copied from the parent.
        managedObjectBuilder.set(portfIdField,
                ptfMo.get(PortfolioType.ID));
        // Only createWithEntityType supplies this field; every other factory passes null and
        // leaves the copied parent value untouched.
        if (entityTypeIdField != null) {
            // The fixed value 1 overrides whatever the parent held in that field, for every child
            // alike.
            managedObjectBuilder.set(entityTypeIdField, 1);
        }
        return managedObjectBuilder.getMo();
    }

}
