/*
 * Turns a treatment whose linked-fund field holds the all-portfolios sentinel into a sequence that
 * runs one copy of that treatment per linked fund the user may see. resolve reads the field, and
 * on a match getAllVisibleLinkedFunds queries portfolio ids through AuthorizedMoRetriever with the
 * linked-fund constraint. It then seeds a sequence builder with the parent treatment and task
 * execution id, opens one parallel block and adds a clone per portfolio. Each clone copies every
 * field of the treatment type from the parent and replaces only the linked fund id. Any other id
 * makes resolve return null.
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
 * Expands the "all portfolios" placeholder into one parallel treatment per linked fund visible to
 * the user; any other id yields null.
 */
public class AllLinkedFundsPreProcessor implements SequencePreProcessor {

    /**
     * Its value is compared with the sentinel, and its object type is the type of every generated
     * child.
     */
    private final Field linkedFundIdField;
    private final Db db;

    /**
     * Static factory; the constructor is private, so this is the only way to build an instance.
     */
    public static AllLinkedFundsPreProcessor create(Field linkedFundIdField,
            Db db) {
        return new AllLinkedFundsPreProcessor(linkedFundIdField, db);
    }

    private AllLinkedFundsPreProcessor(Field linkedFundIdField,
            Db db) {
        this.linkedFundIdField = linkedFundIdField;
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo,
            Long taskExecId,
            int userId) throws MessageException {
        // A null value fails the equals check below, so resolve returns null for it.
        Integer linkedFundId = (Integer) treatmentParentMo.get(linkedFundIdField);
        // Linked funds reuse the portfolio sentinel ALL_PORTFOLIOS_ID rather than a dedicated
        // value.
        if (PortfolioType.ALL_PORTFOLIOS_ID.equals(linkedFundId)) {
            return getAllVisibleLinkedFunds(treatmentParentMo, taskExecId, userId, db);
        }
        return null;
    }

    private Sequence getAllVisibleLinkedFunds(ManagedObject treatmentParentMo,
            Long taskExecId,
            int userId,
            Db db) {
        // Only PortfolioType.ID is selected, since a child needs nothing else from the portfolio
        // row; the user id limits rows to those the user is authorized to see.
        Collection<ManagedObject> ptfMos = AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE,
                new Field[]{PortfolioType.ID},
                getConstraint(),
                userId,
                db);
        // The sequence gets the fixed label "Sequence", whatever funds it expands to.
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
        parallelTreatments = sequencialTreatments.inParallel();
        // An empty result still produces an opened and closed parallel block with no treatments.
        for (ManagedObject ptfMo : ptfMos) {
            parallelTreatments.addTreatment(createInternalExecMo(ptfMo,
                    treatmentParentMo));
        }
        // Every child is added before endParallel closes the block, and get() then yields the
        // finished sequence.
        return parallelTreatments.endParallel().get();
    }

    private Constraint getConstraint() {
        // There is one filter here, with no variants to choose between.
        return PortfolioConstraints.getLinkedFundConstraint();
    }

    private ManagedObject createInternalExecMo(ManagedObject ptfMo,
            ManagedObject treatmentParentMo) {
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(linkedFundIdField.getObjectType());
        // Every field of the treatment type is copied from the parent; the linked fund id is
        // overwritten just after.
        for (Field field : linkedFundIdField.getObjectType().getFields()) {
            // The lookup is by name in the same object type, so each value read from the parent is
            // the one stored under that field's name.
            Field lotField = linkedFundIdField.getObjectType().getField(field.getName());
            managedObjectBuilder.set(field, treatmentParentMo.get(lotField));
        }
        // Example: a parent holding ALL_PORTFOLIOS_ID with visible funds 10, 11 and 12 gives three
        // children that match the parent except for ids 10, 11 and 12.
        managedObjectBuilder.set(linkedFundIdField,
                ptfMo.get(PortfolioType.ID));
        return managedObjectBuilder.getMo();
    }
}
