/*
 * Defines the missing-holding variant of the cash-integration treatment, targeting either a
 * portfolio or a portfolio lot over a date range, and registers it when the class loads. Its
 * fields mirror IntegrationCashCreateTreatmentType: two links, to a portfolio and to a lot, plus
 * start and end dates. Signature 70 binds the portfolio and dates, and 71 binds the lot and dates.
 * The functor uses LAUNCH_CASH, this type's own definition and a fixed exclusion policy. The same
 * IntegrationCashPreProcessorFactory class is reused, given signature 70. createTreatmentMo
 * chooses 70 or 71 from isLot and nulls the other link.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class IntegrationCashMissingHoldingTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("integrationCashMissingHoldingTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {

        DefaultTreatmentFunctor functor = new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_CASH, TreatmentDefinitionInstances.MO_INTEGRATION_CASH_MISSING_HOLDING) {
            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
                // Returns the same constant for every call, independent of the treatment object
                // and database.
                return MutualExclusionManager.BY_TREATMENT_AND_ENTITY_OPTIMIZED;
            }
        };
        TreatmentsUtils.registerFunctor(INSTANCE, functor);

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_INTEGRATION_CASH_MISSING_HOLDING, 1);

        // The argument order is lot field, portfolio field, dates, then 70, the portfolio
        // signature. The factory hands that number only to the lot pre-processor.
        TreatmentsUtils.registerSequencePreProcessor(
                INSTANCE,
                new IntegrationCashPreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 70)
        );

        // These two numbers must stay in step with the literals in the private builders below.
        TreatmentsUtils.registerNewSignature(70, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(71, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    /**
     * The same integer is interpreted as a lot id or a portfolio id depending on isLot. For
     * example, (5, d1, d2, false) gives signature 70, PORTFOLIO_ID 5 and a null PORTFOLIO_LOT_ID.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * Leaving PORTFOLIO_LOT_ID null sends the factory down the all-portfolio branch.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 70)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * A lot id equal to PortfolioLotType.DEFAULT_ID would still take the all-portfolio branch in
     * the factory, despite carrying signature 71.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 71)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
