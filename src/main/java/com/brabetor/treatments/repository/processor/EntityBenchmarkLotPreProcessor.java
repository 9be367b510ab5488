/*
 * Expands a treatment whose entity is a benchmark lot into a sequence with one parallel block,
 * holding one treatment per benchmark in that lot. resolve reads the lot id from the incoming
 * treatment object and looks up the lot's display name with a query that checks the user's rights.
 * It then asks the composition service for the member benchmark ids. For each id,
 * createInternalExecMo builds a treatment object that copies the incoming one and then overrides
 * its entity id, entity type and signature fields.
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
import com.brabetor.functionaltools.lotcomposition.BenchmarkLotCompositionService;
import com.brabetor.metamodel.param.BenchmarkLotType;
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

public class EntityBenchmarkLotPreProcessor implements SequencePreProcessor {
    private final IntegerField entityIdField;
    private final LinkField entityTypeIdField;
    private final ServicesRepository servicesRepository;
    private final Db db;
    /**
     * Written into the signature field of every generated treatment, replacing whatever value the
     * lot treatment carried there.
     */
    private final int signaturePtfId;

    /**
     * The constructor is private, so instances are made only through this factory.
     */
    public static EntityBenchmarkLotPreProcessor create(IntegerField entityIdField,
            LinkField entityTypeIdField, int signaturePtfId, ServicesRepository servicesRepository, Db db) {
        return new EntityBenchmarkLotPreProcessor(entityIdField, entityTypeIdField, signaturePtfId, servicesRepository, db);
    }

    private EntityBenchmarkLotPreProcessor(IntegerField entityIdField, LinkField entityTypeIdField, int signaturePtfId,
                                           ServicesRepository servicesRepository, Db db) {
        this.signaturePtfId = signaturePtfId;
        this.entityIdField = entityIdField;
        this.entityTypeIdField = entityTypeIdField;
        this.servicesRepository = servicesRepository;
        this.db = db;
    }

    public Sequence resolve(ManagedObject treatmentLotMo, Long taskExecId, int userId) throws MessageException {
        // entityIdField is read here as the lot id and written later as each member's id, so the
        // generated treatments have the same object type as the lot treatment.
        final Integer benchLotId = treatmentLotMo.get(entityIdField);
        final Collection<ManagedObject> benchLotMos = AuthorizedMoRetriever
            .executeAsMoList(BenchmarkLotType.INSTANCE, Constraints.equal(BenchmarkLotType.BENCH_LOT_ID, benchLotId), userId, db);
        // The name falls back to the id as text when the query returns no row, such as a lot this
        // user may not see; if several rows come back, the first row's name wins.
        String lotName = "" + benchLotId;
        if (!benchLotMos.isEmpty()) {
            final ManagedObject benchLotMo = benchLotMos.iterator().next();
            lotName = benchLotMo.get(BenchmarkLotType.NAME);
        }

        BenchmarkLotCompositionService benchmarkLotCompositionService = servicesRepository.get(BenchmarkLotCompositionService.class);
        List<Integer> benchIds = benchmarkLotCompositionService.resolve(benchLotId, userId);
        // This sorts the service's list in place, so members are added in ascending id order: ids
        // [7, 3, 5] become treatments for 3, 5, then 7.
        Collections.sort(benchIds);

        SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        // With no members, the parallel block is still opened and closed empty, and the sequence
        // is returned under the lot name.
        if (benchIds.isEmpty()) {
            parallelTreatments.endParallel();
            return sequencialTreatments.get();
        } else {
            for (Integer benchId : benchIds) {
                ManagedObject execMo = createInternalExecMo(benchId, treatmentLotMo);
                parallelTreatments.addTreatment(execMo);
            }
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Copies every field value of the lot treatment first and sets the overrides afterwards, so
     * the later set calls replace the copied id, entity type and signature.
     */
    private ManagedObject createInternalExecMo(Integer benchId, ManagedObject treatmentLotMo) {

        ObjectType treatmentType = entityIdField.getObjectType();
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(treatmentType);
        treatmentType.getFields().stream()
            .filter(field -> treatmentType.hasField(field.getName()))
            .forEach(field -> {
                final Field lotField = treatmentType.getField(field.getName());
                managedObjectBuilder.set(field, treatmentLotMo.get(lotField));
            });

        managedObjectBuilder.set(entityIdField, benchId);
        // entity type id of a single benchmark
        managedObjectBuilder.set(entityTypeIdField, 2);
        // The signature field is looked up from the treatment type by TreatmentsUtils instead of
        // being held as a field of this class.
        managedObjectBuilder.set(TreatmentsUtils.getSignatureField(treatmentType), signaturePtfId);

        return managedObjectBuilder.getMo();
    }

}
