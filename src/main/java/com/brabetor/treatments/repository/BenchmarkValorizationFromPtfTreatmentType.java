/*
 * Declares a treatment type that runs benchmark valorization starting from a portfolio over a
 * begin-to-end date range. The type is registered under signature 81 with a default functor, the
 * benchmark valorization launch right and the benchmark valorization definition. createTreatmentMo
 * builds a treatment object with signature 81 and these three parameters. The pre-processor
 * factory always returns a PtfBenchmarkPreProcessor. That processor receives this type's portfolio
 * and date fields alongside the benchmark id and date fields of
 * BenchmarkValorizationTreatmentType, plus that type's single-benchmark signature 52.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.PtfBenchmarkPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class BenchmarkValorizationFromPtfTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("benchmarkValorizationFromPtfTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // This class registers only a functor and a pre-processor factory. It registers no
        // category, no cursor updater and no mutual exclusion override, unlike
        // BenchmarkValorizationTreatmentType.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.LAUNCH_BENCHMARK_VALO, TreatmentDefinitionInstances.MO_BENCHMARK_VALORISATION));
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new BenchmarkValorizationPreProcessorFactory());

        // Signature 81 binds the portfolio and the two dates to their parameter definitions.
        // createTreatmentMo writes the same 81, so the two numbers must change together.
        TreatmentsUtils.registerNewSignature(81, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    /**
     * entityId is a portfolio id stored in PORTFOLIO_ID. The dates are copied into the object
     * without any range or null check.
     */
    public static ManagedObject createTreatmentMo(int entityId,
                                                  Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 81)
                .set(PORTFOLIO_ID, entityId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    private static class BenchmarkValorizationPreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            // The factory ignores all of its arguments except db, so every treatment of this type
            // gets the same kind of processor. The value 52 must stay equal to the signature
            // BenchmarkValorizationTreatmentType registers for a single benchmark.
            return new PtfBenchmarkPreProcessor(PORTFOLIO_ID, BEGIN_DATE, END_DATE,
                    BenchmarkValorizationTreatmentType.BENCHMARK_ID, BenchmarkValorizationTreatmentType.BEGIN_DATE, BenchmarkValorizationTreatmentType.END_DATE, 52, db);
        }
    }
}
