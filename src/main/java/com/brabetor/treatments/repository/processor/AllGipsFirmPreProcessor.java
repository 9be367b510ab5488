/*
 * Expands a treatment aimed at the all-firms sentinel id into one child treatment per real firm
 * the user may see. resolve reads the firm field from the parent. For any other value it returns
 * null. For the sentinel it fetches the authorised firm ids, excluding the sentinel row itself,
 * and clones the parent once per firm. The children are either grouped in one parallel block or
 * chained one after another, depending on the inParallel flag fixed at construction.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Collection;

public class AllGipsFirmPreProcessor implements SequencePreProcessor {

    private final Field firmFieldId;
    private final boolean inParallel;
    private final Db db;

    /**
     * The public constructor always selects parallel mode. Sequential mode can only be reached
     * through the private constructor.
     */
    public AllGipsFirmPreProcessor(Field firmFieldId, Db db) {
        this(firmFieldId, true, db);
    }

    private AllGipsFirmPreProcessor(Field firmFieldId, boolean inParallel, Db db) {
        this.firmFieldId = firmFieldId;
        this.inParallel = inParallel;
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        Integer firmId = (Integer) treatmentParentMo.get(firmFieldId);
        if (GipsFirmType.ALL_FIRMS.equals(firmId)) {
            return getAllVisibleGipsFirms(treatmentParentMo, taskExecId, userId, db);
        }
        return null;
    }

    private Sequence getAllVisibleGipsFirms(ManagedObject treatmentParentMo, Long taskExecId, int userId, Db db) {
        // The notEqual constraint drops the sentinel row, so no child is created with the
        // all-firms id again. Without it, that child would match the sentinel check in resolve.
        Collection<ManagedObject> gipsFirmMos = AuthorizedMoRetriever.executeAsMoList(GipsFirmType.INSTANCE,
                new Field[]{GipsFirmType.ID},
                Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS),
                userId, db);

        // Both branches start from the same sequential builder. The parallel branch opens a
        // parallel block inside it, while the sequential branch adds the children to it directly.
        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
        if (inParallel) {
            return buildParallelTreatments(sequencialTreatments, gipsFirmMos, treatmentParentMo);
        } else {
            return buildSequencialTreatments(gipsFirmMos, sequencialTreatments, treatmentParentMo);
        }
    }

    private Sequence buildParallelTreatments(SequencialTreatments sequencialTreatments, Collection<ManagedObject> gipsFirmMos, ManagedObject treatmentParentMo) {
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        for (ManagedObject gipsFirmMo : gipsFirmMos) {
            parallelTreatments.addTreatment(createInternalExecMo(gipsFirmMo, treatmentParentMo));
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Children are added in the order the retriever returned them. That order becomes their
     * execution order.
     */
    private Sequence buildSequencialTreatments(Collection<ManagedObject> gipsFirmMos, SequencialTreatments sequencialTreatments, ManagedObject treatmentParentMo) {
        for (ManagedObject gipsFirmMo : gipsFirmMos) {
            sequencialTreatments.addTreatment(createInternalExecMo(gipsFirmMo, treatmentParentMo));
        }
        return sequencialTreatments.get();
    }

    /**
     * Copies every field of the parent into a new record of the same type, then overwrites the
     * firm field with this firm's id.
     */
    private ManagedObject createInternalExecMo(ManagedObject gipsFirmMo, ManagedObject treatmentParentMo) {
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init((this.firmFieldId.getObjectType()));
        for (Field field : this.firmFieldId.getObjectType().getFields()) {
            Field firmField = firmFieldId.getObjectType().getField(field.getName());
            managedObjectBuilder.set(field, treatmentParentMo.get(firmField));
        }
        managedObjectBuilder.set(firmFieldId, gipsFirmMo.get(GipsFirmType.ID));
        return managedObjectBuilder.getMo();
    }
}
