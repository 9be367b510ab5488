/*
 * Expands a treatment aimed at the all-benchmarks sentinel id into one parallel child treatment
 * per benchmark the user may see. resolve checks the parent's benchmark field. Only for the
 * sentinel does it query the authorised benchmarks, then clone the parent record once per
 * benchmark with the real benchmark id written in. Any other id yields null, and no sequence is
 * built.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;

import java.util.Collection;

public class AllBenchmarksPreProcessor implements SequencePreProcessor {

    private final Field benchIdField;
    private final Db db;
    private final BooleanField newAlgoField;

    public AllBenchmarksPreProcessor(Field benchIdField, Db db) {
        this.benchIdField = benchIdField;
        this.db = db;
        this.newAlgoField = null;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        // A null id fails the equals test below, so the method returns null rather than throwing.
        Integer bmkId = (Integer) treatmentParentMo.get(benchIdField);
        if (BenchmarkType.ALL_BENCHMARKS_ID.equals(bmkId)) {
            return getAllVisibleBenchmarks(treatmentParentMo, taskExecId, userId, db);
        }
        return null;
    }

    /**
     * Only BENCH_ID is fetched, because that is the only value read from each benchmark record.
     * The rows are limited by BenchmarkConstraints and by what userId is authorised to see. If
     * that leaves no rows, the parallel block ends empty.
     */
    private Sequence getAllVisibleBenchmarks(ManagedObject treatmentParentMo, Long taskExecId, int userId, Db db) {
        Collection<ManagedObject> bmkMos = AuthorizedMoRetriever.executeAsMoList(BenchmarkType.INSTANCE, new Field[]{BenchmarkType.BENCH_ID}, BenchmarkConstraints.get(), userId, db);
        ParallelTreatments parallelTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId).inParallel();

        for (ManagedObject benchMo : bmkMos) {
            parallelTreatments.addTreatment(createInternalExecMo(benchMo, treatmentParentMo));
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Every field of the treatment type is copied from the parent first, so each child keeps the
     * parent's other parameters. The benchmark id is written last so it overrides the copied
     * sentinel value.
     */
    private ManagedObject createInternalExecMo(ManagedObject benchMo, ManagedObject treatmentParentMo) {
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(benchIdField.getObjectType());
        for (Field field : benchIdField.getObjectType().getFields()) {
            Field lotField = benchIdField.getObjectType().getField(field.getName());
            managedObjectBuilder.set(field, treatmentParentMo.get(lotField));
        }
        managedObjectBuilder.set(benchIdField, benchMo.get(BenchmarkType.BENCH_ID));
        if (newAlgoField != null) {
            managedObjectBuilder.set(newAlgoField, treatmentParentMo.get(newAlgoField));
        }
        return managedObjectBuilder.getMo();
    }
}
