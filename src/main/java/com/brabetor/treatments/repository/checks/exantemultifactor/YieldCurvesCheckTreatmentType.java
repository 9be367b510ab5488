/*
 * Builds and registers a treatment that runs the yield curve check for one portfolio or for a
 * portfolio lot, with an optional start date. The static block runs once when the class loads. It
 * registers the launch functor, four parameter signatures, the treatment category, the ex ante
 * multifactor control phase and a pre-processor factory. createTreatmentMo picks one of four
 * private builders, and each builder stamps its own signature id on the managed object. At run
 * time, PreProcessorFactory reads the lot field to choose a pre-processor, and it maps the lot
 * signatures back to their portfolio counterparts.
 */
package com.brabetor.treatments.repository.checks.exantemultifactor;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * This treatment prepares the data to launch the yield curves check.
 */
@Processes
public class YieldCurvesCheckTreatmentType {
    /**
     * Static fields initialise in the order they are written, so the builder must stay above
     * INSTANCE and every field. The FieldFactory.init calls below would otherwise receive a null
     * builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("yieldcurvesCheckTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * optional
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    /**
     * optional
     */
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

    /**
     * All four signatures register this field, so it is the one parameter every yield curve check
     * carries.
     */
    public static final LinkField CONFIGURATION_ID = FieldFactory.init(builder, "configurationId", "CONFIGURATION_ID").asLink(TPortfConfigType.INSTANCE);
    // IMPORTANT : optional
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    /**
     * Every builder sets this flag, but no signature registers it as a parameter.
     */
    public static final BooleanField IS_AD_HOC_PERIOD = FieldFactory.init(builder, "isAdHoc", "IS_AD_HOC").asBoolean();

    static {
        // The functor gets both the portfolio field and the lot field, plus the right needed to
        // launch the check and the treatment definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK, TreatmentDefinitionInstances.MO_CHECK_YIELD_CURVES));
        // Portfolio + start and end dates
        TreatmentsUtils.registerNewSignature(257, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Portfolio lot + start and end dates
        TreatmentsUtils.registerNewSignature(258, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Portfolio + end date
        TreatmentsUtils.registerNewSignature(261, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        // Portfolio lot + end date
        TreatmentsUtils.registerNewSignature(262, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_YIELD_CURVES, 3);
        TreatmentsUtils.registerAsExanteMultifactorCheck(INSTANCE, YieldCurvesCheckTreatmentType.class, ControlPhase.RISK_MULTI_FACTORS);
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
    }


    /**
     * The lot flag decides whether portfolioEntityId is stored as PORTFOLIO_LOT_ID (258/262) or as
     * PORTFOLIO_ID (257/261). Within each branch, an ad hoc period always takes the dated
     * signature with the flag true. Otherwise a null beginDate takes the end-date-only signature,
     * and a present beginDate takes the dated signature with the flag false. For example,
     * (lot=true, adhoc=false, beginDate=null) returns signature 262.
     */
    public static ManagedObject createTreatmentMo(Integer portfolioEntityId, Integer configId, Date beginDate, Date endDate, boolean isPortfolioLotId, boolean isAdhocPeriod) {
        if (isPortfolioLotId) {
            if (isAdhocPeriod) {
                // The ad hoc branch is checked before beginDate, so a null beginDate still lands
                // in signature 258 with START_DATE stored as null.
                return createPortfolioWithAdhocPeriodByLotTreatmentMo(portfolioEntityId, configId, beginDate, endDate, true);
            } else if (beginDate == null) {
                return createPortfolioByLotTreatmentMo(portfolioEntityId, configId, endDate);
            } else {
                return createPortfolioWithAdhocPeriodByLotTreatmentMo(portfolioEntityId, configId, beginDate, endDate, false);
            }
        } else {
            if (isAdhocPeriod) {
                return createPortfolioWithAdhocPeriodTreatmentMo(portfolioEntityId, configId, beginDate, endDate, true);
            } else if (beginDate == null) {
                return createPortfolioTreatmentMo(portfolioEntityId, configId, endDate);
            } else {
                return createPortfolioWithAdhocPeriodTreatmentMo(portfolioEntityId, configId, beginDate, endDate, false);
            }
        }
    }

    /**
     * signature Id : 257
     */
    private static ManagedObject createPortfolioWithAdhocPeriodTreatmentMo(Integer ptfId, Integer configId, Date beginDate, Date endDate, boolean isAdhocPeriod) {
        // The isAdhocPeriod argument is stored as given; only the caller knows whether the period
        // was ad hoc.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 257)
                .set(PORTFOLIO_ID, ptfId)
                .set(CONFIGURATION_ID, configId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(IS_AD_HOC_PERIOD, isAdhocPeriod)
                .getMo();
    }

    /**
     * signature Id : 258
     */
    private static ManagedObject createPortfolioWithAdhocPeriodByLotTreatmentMo(Integer ptfLotId, Integer configId, Date beginDate, Date endDate, boolean isAdhocPeriod) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 258)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(CONFIGURATION_ID, configId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(IS_AD_HOC_PERIOD, isAdhocPeriod)
                .getMo();
    }

    /**
     * signature Id : 261
     */
    private static ManagedObject createPortfolioTreatmentMo(Integer ptfId, Integer configId, Date endDate) {
        // START_DATE is left unset and the ad hoc flag is forced to FALSE, matching the
        // end-date-only registration of signature 261.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 261)
                .set(PORTFOLIO_ID, ptfId)
                .set(CONFIGURATION_ID, configId)
                .set(END_DATE, endDate)
                .set(IS_AD_HOC_PERIOD, Boolean.FALSE)
                .getMo();
    }

    /**
     * Signature Id : 262
     */
    private static ManagedObject createPortfolioByLotTreatmentMo(Integer ptfLotId, Integer configId, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 262)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(CONFIGURATION_ID, configId)
                .set(END_DATE, endDate)
                .set(IS_AD_HOC_PERIOD, Boolean.FALSE)
                .getMo();
    }

    /**
     * This factory is registered in the static block and creates the pre-processor for a given
     * treatment managed object.
     */
    private static class PreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(final ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
                                           TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            // This is null for signatures 257 and 261, which never set the lot field.
            Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            // The lot pre-processor is used only when the lot id is present and differs from
            // PortfolioLotType.DEFAULT_ID. Its lambda resolves the captured lot over the
            // treatment's START_DATE and END_DATE for a user id, and START_DATE may be null under
            // 262. Any other case, including a default lot under 258, goes to
            // AllPortfolioPreProcessor on PORTFOLIO_ID, so getSignature is not called.
            return portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId) ?
                    PortfolioLotPreProcessor.createAttribUsedOnly(
                            PORTFOLIO_LOT_ID,
                            PORTFOLIO_ID,
                            getSignature(treatmentMo.get(INSTANCE.getSignatureIdField())),
                            (service, userId) -> service.resolveForPeriod(portfLotId, treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId),
                            servicesRepository,
                            db) :
                    AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
        }

        // Maps a portfolio lot signature to the matching single portfolio signature
        private int getSignature(Integer signatureIdValue) {
            // The switch unboxes the Integer, so a null id throws NullPointerException. An id
            // other than 258 or 262, such as 257, falls through to InvalidCodeException. For
            // example, 258 returns 257 and 262 returns 261.
            switch (signatureIdValue) {
                case 258:
                    return 257;
                case 262:
                    return 261;
            }
            throw new InvalidCodeException("Should not be there");
        }
    }
}
