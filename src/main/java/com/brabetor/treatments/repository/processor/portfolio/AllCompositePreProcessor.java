/*
 * Expands a treatment whose composite id equals GipsCompositeType.ALL_COMPOSITES into one parallel
 * treatment per GIPS composite found for the calling user. resolve checks that id and, on a match,
 * loads the composites through the static getAllVisibleGipsComposite. buildParallelTreatments then
 * adds one treatment per composite to a parallel block in a sequence labelled "Sequence". Any
 * other composite id makes resolve return null, so this processor acts only on that one value. The
 * withAdministrative flag, fixed at construction, decides whether administrative composites are
 * filtered out of the query.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.GipsCompositeConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Collection;
import java.util.Set;

public class AllCompositePreProcessor implements SequencePreProcessor {

    private final Field compositeIdField;
    private final Db db;
    /**
     * Stays false unless the three-argument constructor is used, in which case administrative
     * composites are excluded by default.
     */
    private boolean withAdministrative = false;

    public AllCompositePreProcessor(Field compositeIdField,
            Db db) {
        this.compositeIdField = compositeIdField;
        this.db = db;
    }

    /**
     * Same as the two-argument constructor, but the caller chooses whether the query also keeps
     * administrative composites.
     */
    public AllCompositePreProcessor(Field compositeIdField, boolean withAdministrative,
            Db db) {
        this.compositeIdField = compositeIdField;
        this.withAdministrative = withAdministrative;
        this.db = db;
    }

    /**
     * The id is cast straight to Integer, so the field must hold an Integer or null; a null simply
     * fails the equals test and leads to the null return.
     */
    @Override
    public Sequence resolve(ManagedObject treatmentParentMo,
            Long taskExecId,
            int userId) throws MessageException {
        Integer gipsCompositeId = (Integer) treatmentParentMo.get(compositeIdField);
        if (GipsCompositeType.ALL_COMPOSITES.equals(gipsCompositeId)) {
            Collection<ManagedObject> allGipsCompositeMos = getAllVisibleGipsComposite(withAdministrative,
                    userId,
                    db);
            SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence",
                    treatmentParentMo,
                    taskExecId);
            return buildParallelTreatments(sequencialTreatments,
                    allGipsCompositeMos,
                    treatmentParentMo);
        } else {
            return null;
        }
    }

    public static Set<ManagedObject> getAllVisibleGipsComposite(boolean withAdministrative,
            int userId,
            Db db) {
        // Static so it can be called without an instance; it selects only the composite ID, joins
        // composites to portfolios on equal ids, and adds the GIPS portfolio and composite
        // constraints plus the administrative filter, all for the given userId.
        return AuthorizedMoRetriever.executeAsMoList(GipsCompositeType.INSTANCE,
                new Field[]{GipsCompositeType.ID},
                Constraints.and(Constraints.equal(GipsCompositeType.ID,
                                PortfolioType.ID),
                        PortfolioConstraints.getGipsCompositeConstraint(false),
                        GipsCompositeConstraints.get(),
                        getAdministrativeConstraint(withAdministrative)),
                userId,
                db);
    }

    /**
     * When administrative composites are wanted, NULL_CONSTRAINT is used in place of the
     * IS_ADMINISTRATIVE = false test.
     */
    private static Constraint getAdministrativeConstraint(boolean withAdministrative) {
        if (!withAdministrative) {
            return Constraints.equal(GipsCompositeType.IS_ADMINISTRATIVE,
                    Boolean.FALSE);
        } else {
            return Constraint.NULL_CONSTRAINT;
        }
    }

    /**
     * There is no empty-collection check here, so an empty set of composites still produces a
     * parallel block with no treatments.
     */
    private Sequence buildParallelTreatments(SequencialTreatments sequencialTreatments,
            Collection<ManagedObject> gipsCompositeMos,
            ManagedObject treatmentParentMo) {
        ParallelTreatments parallelTreatments;
        parallelTreatments = sequencialTreatments.inParallel();
        for (ManagedObject gipsCompositeMo : gipsCompositeMos) {
            parallelTreatments.addTreatment(createInternalExecMo(gipsCompositeMo,
                    treatmentParentMo));
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Builds a fresh object of the type that owns compositeIdField rather than cloning the parent.
     */
    private ManagedObject createInternalExecMo(ManagedObject gipsCompositeMo,
            ManagedObject treatmentParentMo) {
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(compositeIdField.getObjectType());
        // Copies the value of every field of that type from the parent by looking each field up
        // again by its name on the same type.
        for (Field field : compositeIdField.getObjectType().getFields()) {
            Field gipsCompositeField = compositeIdField.getObjectType().getField(field.getName());
            managedObjectBuilder.set(field,
                    treatmentParentMo.get(gipsCompositeField));
        }
        // The composite id is set last, so it replaces the ALL_COMPOSITES value copied in the
        // loop; a composite with ID 7 yields a treatment whose composite id is 7.
        managedObjectBuilder.set(compositeIdField,
                gipsCompositeMo.get(GipsCompositeType.ID));
        return managedObjectBuilder.getMo();
    }
}
