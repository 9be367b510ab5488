/*
 * Expands a benchmark lot treatment into a sequence that runs one internal treatment per benchmark
 * of the lot, in parallel. resolve looks up the lot name for the given user and asks
 * BenchmarkLotCompositionService for the lot's benchmark ids. For each id it builds an execution
 * object that copies the lot treatment's shared fields, sets the benchmark id, clears the lot id
 * and stamps the signature id.
 */
package com.brabetor.treatments.repository.processor.benchmark;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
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

public class BenchmarkLotPreProcessor implements SequencePreProcessor {


    private final LinkField benchLotIdField;
    private final LinkField benchIdField;
    private final BooleanField newAlgoField;
    /**
     * Signature id written into each generated execution object through the signature field of the
     * internal treatment type.
     */
    private final int signatureBenchId;
    private final Db db;
    private final ServicesRepository servicesRepository;

    public BenchmarkLotPreProcessor(LinkField benchLotIdField, LinkField benchIdField, int signatureBenchId,
                                    ServicesRepository servicesRepository, Db db) {
        this.benchLotIdField = benchLotIdField;
        this.benchIdField = benchIdField;
        this.signatureBenchId = signatureBenchId;
        this.servicesRepository = servicesRepository;
        this.db = db;
        this.newAlgoField = null;
    }


    @Override
    public Sequence resolve(ManagedObject treatmentLotMo, Long taskExecId, int userId) throws MessageException {
        Integer benchLotId = treatmentLotMo.get(benchLotIdField);

        // The query result is used only to name the sequence: if it is empty, the id as text
        // serves as the name, and otherwise only the first element is read.
        Collection benchLotMos = AuthorizedMoRetriever.executeAsMoList(BenchmarkLotType.INSTANCE,
                Constraints.equal(BenchmarkLotType.BENCH_LOT_ID, benchLotId), userId, db);
        String lotName = ""+benchLotId;
        if (!benchLotMos.isEmpty()) {
            ManagedObject benchmarkLotMo = (ManagedObject) benchLotMos.iterator().next();
            lotName = benchmarkLotMo.get(BenchmarkLotType.NAME);
        }

        BenchmarkLotCompositionService benchmarkLotCompositionService = servicesRepository.get(BenchmarkLotCompositionService.class);
        // Sorted so the parallel treatments are added in ascending benchmark id order; for
        // example, ids 7, 3, 5 become 3, 5, 7. The sort changes the list returned by the service
        // in place.
        List<Integer> benchIds = benchmarkLotCompositionService.resolve(benchLotId, userId);
        Collections.sort(benchIds);

        SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        // A lot with no benchmarks still opens and closes a parallel block, so the result is a
        // sequence whose parallel block holds no treatments.
        if (benchIds.isEmpty()) {
            //no benchmark in the lot : empty workflow
            parallelTreatments.endParallel();
            return sequencialTreatments.get();
        } else {

            for (Integer benchId : benchIds) {
                ManagedObject execMo = createInternalExecMo(benchId, treatmentLotMo);
                parallelTreatments.addTreatment(execMo);
            }

            return parallelTreatments.endParallel().get();
        }
    }
    /**
     * Performs the same copy as SequencePreProcessorUtils.createInternalExecMo: fields with
     * matching names on the lot type are copied from the lot object, then the benchmark id is set
     * and the lot link is cleared so the object targets a single benchmark.
     */
    private ManagedObject createInternalExecMo(Integer benchId, ManagedObject treatmentLotMo) {

        ObjectType internalTreatmentType = benchIdField.getObjectType();
        ObjectType lotTreatmentType = benchLotIdField.getObjectType();
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(internalTreatmentType);

        internalTreatmentType.getFields().stream()
                .filter(field -> lotTreatmentType.hasField(field.getName()))
                .forEach(field -> {
                    Field lotField = lotTreatmentType.getField(field.getName());
                    managedObjectBuilder.set(field, treatmentLotMo.get(lotField));
                });

        managedObjectBuilder.set(benchIdField, benchId);
        managedObjectBuilder.set(benchLotIdField, (Integer) null);
        if (newAlgoField != null) {
            managedObjectBuilder.set(newAlgoField, treatmentLotMo.get(newAlgoField));
        }
        // Set last so the signature id overrides any value copied from the lot object under the
        // same field name.
        managedObjectBuilder.set(TreatmentsUtils.getSignatureField(internalTreatmentType), signatureBenchId);

        return managedObjectBuilder.getMo();
    }

}
