/*
 * Defines the portfolio-returns impact-recompute treatment type with signature 281, mirroring the
 * composite type but keyed on a portfolio link. The static block registers the functor, signature
 * parameters, pre-processor factory, category and a PortfolioReturnsCursorUpdater when the class
 * loads. A treatment with no portfolio id is expanded by
 * ImpactRecomputePortfolioSequencePreProcessor into one child per flagged portfolio, built through
 * createTreatmentMo. Each child has its portfolio id set, so the factory returns null for it and
 * the expansion stops after one level.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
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
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class ImpactRecomputePortfolioReturnsTreatmentType {

    /**
     * The builder is only used during static initialisation, to obtain INSTANCE and to declare the
     * fields below on it.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ImpactRecomputePortfolioReturnsTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * These constants must stay above the static block, which reads them, because static
     * initialisers run in textual order.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LongField IMPACT_ANALYSIS_ID = FieldFactory.init(builder, "impactAnalysisId", "IMPACT_ANALYSIS_ID").asLong();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor is given the portfolio link field, the LAUNCH_GIPS_PORTFOLIO_RETURNS right
        // and the MO_IMPACT_PTF_RETURN definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS, TreatmentDefinitionInstances.MO_IMPACT_PTF_RETURN));

        // Signature 281 maps the portfolio and impact-analysis fields to parameters, and
        // createTreatmentMo stamps the same 281, so the two must stay in step.
        TreatmentsUtils.registerNewSignature(281, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(IMPACT_ANALYSIS_ID, TreatmentParameterInstances.IMPACT_ANALYSIS_ID_MO);

        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PtfReturnsRecomputeSequencePreProcessorFactory());

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IMPACT_PTF_RETURN, 2);

        // The updater reads PORTFOLIO_ID from each treatment to find the date span of that
        // portfolio's stored returns.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new PortfolioReturnsCursorUpdater(PORTFOLIO_ID));
    }

    /**
     * Any argument may be null. The pre-processor calls this with a concrete portfolio id and a
     * null impactAnalysisId for each child.
     */
    public static ManagedObject createTreatmentMo(Integer portfolioId, Long impactAnalysisId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 281)
                .set(PORTFOLIO_ID, portfolioId)
                .set(IMPACT_ANALYSIS_ID, impactAnalysisId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Builds a treatment with no portfolio, which the factory below expands into per-portfolio
     * children.
     */
    public static ManagedObject createTreatmentMo(Date beginDate, Date endDate) {
        return createTreatmentMo(null, null, beginDate, endDate);
    }

    private static class PtfReturnsRecomputeSequencePreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo,
                                           ServicesRepository servicesRepository,
                                           Db db,
                                           TaskFunctorRepository provider,
                                           TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                                           MessageCollector messageCollector) {
            // A null portfolio id means the set of portfolios must be found at run time, so a
            // pre-processor is built on the database handle.
            if (treatmentMo.get(PORTFOLIO_ID) == null) {
                return new ImpactRecomputePortfolioSequencePreProcessor(db);
            }
            // Children created by the pre-processor have a portfolio id, so they reach this line
            // and are not expanded again.
            return null;
        }
    }
}
