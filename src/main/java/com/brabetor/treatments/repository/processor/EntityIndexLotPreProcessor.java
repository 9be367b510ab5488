/*
 * Turns a treatment whose entity is an index lot into a sequence with a single parallel block
 * holding one treatment per index in the lot. resolve takes the lot id from the incoming treatment
 * object and fetches the lot's name through a query that checks the user's rights. It asks the
 * composition service for the member index ids and sorts them. For each id, createInternalExecMo
 * clones the incoming object's values and replaces the entity id, entity type and signature before
 * the result joins the parallel block.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.lotcomposition.IndexLotCompositionService;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EntityIndexLotPreProcessor implements SequencePreProcessor {
    private final IntegerField entityIdField;
    private final LinkField entityTypeIdField;
    private final ServicesRepository servicesRepository;
    private final Db db;
    /**
     * This value overwrites the signature field of each generated per-index treatment.
     */
    private final int signaturePtfId;

    /**
     * The only way to build an instance, because the constructor is private.
     */
    public static EntityIndexLotPreProcessor create(IntegerField entityIdField,
            LinkField entityTypeIdField, int signaturePtfId, ServicesRepository servicesRepository, Db db) {
        return new EntityIndexLotPreProcessor(entityIdField, entityTypeIdField, signaturePtfId, servicesRepository, db);
    }

    private EntityIndexLotPreProcessor(IntegerField entityIdField, LinkField entityTypeIdField, int signaturePtfId,
                                           ServicesRepository servicesRepository, Db db) {
        this.signaturePtfId = signaturePtfId;
        this.entityIdField = entityIdField;
        this.entityTypeIdField = entityTypeIdField;
        this.servicesRepository = servicesRepository;
        this.db = db;
    }

    public Sequence resolve(ManagedObject treatmentLotMo, Long taskExecId, int userId) throws MessageException {
        // The same entityIdField is both read as the lot id and set per member, so each per-index
        // treatment has the lot treatment's object type.
        final Integer indexLotId = treatmentLotMo.get(entityIdField);
        final Collection<ManagedObject> indexLotMos = AuthorizedMoRetriever
            .executeAsMoList(IndexLotType.INSTANCE, Constraints.equal(IndexLotType.ID, indexLotId), userId, db);
        // When the authorization-aware query finds nothing, the sequence is named after the id,
        // e.g. "12"; otherwise it takes the name of the first row returned.
        String lotName = "" + indexLotId;
        if (!indexLotMos.isEmpty()) {
            final ManagedObject indexLotMo = indexLotMos.iterator().next();
            lotName = indexLotMo.get(IndexLotType.NAME);
        }

        IndexLotCompositionService indexLotCompositionService = servicesRepository.get(IndexLotCompositionService.class);
        List<Integer> indexIds = indexLotCompositionService.resolve(indexLotId, userId);
        // The returned list is sorted in place, so treatments are added by ascending id: [9, 2]
        // yields the index 2 treatment before the index 9 one.
        Collections.sort(indexIds);

        SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        // An empty lot still gets its parallel block opened and closed with no treatments, and the
        // sequence is returned under the lot name.
        if (indexIds.isEmpty()) {
            parallelTreatments.endParallel();
            return sequencialTreatments.get();
        } else {
            for (Integer indexId : indexIds) {
                ManagedObject execMo = createInternalExecMo(indexId, treatmentLotMo);
                parallelTreatments.addTreatment(execMo);
            }
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Values are copied from the lot treatment first and the three overrides are applied
     * afterwards, so the overrides take precedence over the copied id, entity type and signature.
     */
    private ManagedObject createInternalExecMo(Integer indexId, ManagedObject treatmentLotMo) {

        ObjectType treatmentType = entityIdField.getObjectType();
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(treatmentType);
        treatmentType.getFields().stream()
            .filter(field -> treatmentType.hasField(field.getName()))
            .forEach(field -> {
                final Field lotField = treatmentType.getField(field.getName());
                managedObjectBuilder.set(field, treatmentLotMo.get(lotField));
            });

        managedObjectBuilder.set(entityIdField, indexId);
        // entity type id of a single index
        managedObjectBuilder.set(entityTypeIdField, 4);
        // TreatmentsUtils resolves which field of the treatment type holds the signature.
        managedObjectBuilder.set(TreatmentsUtils.getSignatureField(treatmentType), signaturePtfId);

        return managedObjectBuilder.getMo();
    }

}
