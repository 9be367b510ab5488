/*
 * Expands a treatment on a composite lot into one parallel treatment per GIPS composite that
 * belongs to the lot. resolve looks the lot up for the user to get its name, then collects the
 * lot's composite ids through getCompositeIds. It adds one treatment per id, built by
 * SequencePreProcessorUtils, to a single parallel block. The withAdministrative flag, set at
 * construction, decides whether administrative composites are left out of that query, through
 * getAdministrativeConstraint. An empty lot yields a sequence with no child treatments.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.processor.SequencePreProcessorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CompositeLotPreProcessor implements SequencePreProcessor {

    private final LinkField compositeLotIdField;
    private final LinkField compositeIdField;
    /**
     * Passed unchanged to SequencePreProcessorUtils for every generated treatment.
     */
    private final int signatureCompositefId;
    private final boolean withAdministrative;
    private final Db db;

    public CompositeLotPreProcessor(LinkField compositeLotIdField,
            LinkField compositeIdField,
            int signatureCompositeId,
            boolean withAdministrative,
            Db db) {
        this.compositeLotIdField = compositeLotIdField;
        this.compositeIdField = compositeIdField;
        this.signatureCompositefId = signatureCompositeId;
        this.withAdministrative = withAdministrative;
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentLotMo,
            Long taskExecId,
            int userId) throws MessageException {
        Integer compositeLotId = treatmentLotMo.get(compositeLotIdField);
        // The lot is fetched for userId, so a lot the query does not return for that user leaves
        // the list empty.
        Collection<ManagedObject> compositeLotMos = AuthorizedMoRetriever.executeAsMoList(CompositeLotType.INSTANCE,
                Constraints.equal(CompositeLotType.ID,
                        compositeLotId),
                userId,
                db);
        // The id as text is the fallback label, so lot 42 with no matching row is labelled "42"; a
        // found lot replaces it with its NAME.
        String lotName = "" + compositeLotId;
        if (!compositeLotMos.isEmpty()) {
            ManagedObject compositeLotMo = compositeLotMos.iterator().next();
            lotName = compositeLotMo.get(CompositeLotType.NAME);
        }
        // The id is unboxed to int for this call, so treatmentLotMo must hold a non-null lot id.
        Set<Integer> compositeIds = getCompositeIds(compositeLotId, userId, db);
        SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName,
                treatmentLotMo,
                taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        // The parallel block is closed even when empty so the builder stays consistent before the
        // plain sequence is returned.
        if (compositeIds.isEmpty()) { // if no child is found, do not build an empty inParallel sequence
            parallelTreatments.endParallel();
            return sequencialTreatments.get();
        }
        for (Integer compositeId : compositeIds) {
            // Each composite gets its own treatment, built from the lot treatment, the composite
            // and lot id fields and the signature id.
            ManagedObject execMo = SequencePreProcessorUtils.createInternalExecMo(compositeId,
                    treatmentLotMo,
                    compositeIdField,
                    compositeLotIdField,
                    signatureCompositefId);
            parallelTreatments.addTreatment(execMo);
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Selects composite IDs linked to the lot through CompositeLotCompoType by joining
     * COMPOSITE_ID to the composite ID, filtered by the administrative constraint and userId.
     */
    private Set<Integer> getCompositeIds(int compositeLotId, int userId, Db db) {
        List<ManagedObject> compositeMos = new ArrayList(AuthorizedMoRetriever.executeAsMoList(GipsCompositeType.INSTANCE,
                new Field[]{GipsCompositeType.ID},
                Constraints.and(Constraints.equal(CompositeLotCompoType.COMPOSITE_LOT_ID,
                        compositeLotId),
                        Constraints.equal(CompositeLotCompoType.COMPOSITE_ID,
                                GipsCompositeType.ID),
                        getAdministrativeConstraint()),
                userId,
                db));
        // A TreeSet drops repeated ids and keeps them ascending, so rows 5, 3, 5 give treatments
        // for 3 then 5.
        Set<Integer> compositeIds = new TreeSet<>();
        for (ManagedObject compositeMo : compositeMos) {
            compositeIds.add(compositeMo.get(GipsCompositeType.ID));
        }
        return compositeIds;
    }

    /**
     * Excludes administrative composites unless withAdministrative is true, in which case
     * NULL_CONSTRAINT takes the place of that test.
     */
    private Constraint getAdministrativeConstraint() {
        if (!withAdministrative) {
            return Constraints.equal(GipsCompositeType.IS_ADMINISTRATIVE,
                    Boolean.FALSE);
        } else {
            return Constraint.NULL_CONSTRAINT;
        }
    }
}
