/*
 * Declares the elementary-return reconciliation check as a treatment type named
 * portfolioElementaryReturnReconciliationTreatment. It has portfolio and lot link fields plus a
 * date range. The static block registers a default functor gated by LAUNCH_PTF_CHECK, category 3,
 * signatures 100 (portfolio) and 101 (lot), a PortfolioSequencePreProcessorFactory keyed on 100,
 * and the RESULTS_RECONCILIATION phase. createTreatmentMo routes to one of two builders that set
 * the matching signature and link and null the other link.
 */
package com.brabetor.treatments.repository.checks.portfolio;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PortfolioElementaryReturnReconciliationTreatmentType {

    /**
     * All four fields are registered through this builder, so it must be initialized ahead of
     * them.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("portfolioElementaryReturnReconciliationTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();


    public static final LinkField PORTFOLIO_ID =
            FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(
                    PortfolioType.INSTANCE);

    /**
     * Non-null only for signature 101; its value decides the pre-processor branch.
     */
    public static final LinkField PORTFOLIO_LOT_ID =
            FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(
                    PortfolioLotType.INSTANCE);

    public static final DateField START_DATE =
            FieldFactory.init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE =
            FieldFactory.init(builder, "endDate", "END_DATE").asDate();


    static {

        //setup default functor
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID,
                PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_PTF_CHECK, TreatmentDefinitionInstances.MO_EQA_ELEMENTARY_RETURN_RECONCILIATION_CHECK));

        // Category 3 is attached to the treatment definition, not to INSTANCE.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_EQA_ELEMENTARY_RETURN_RECONCILIATION_CHECK, 3);

        // Signature 100 must equal both the literal in createPortfolioTreatmentMo and the id
        // passed to the pre-processor factory.
        TreatmentsUtils.registerNewSignature(100, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Signature 101 is the lot form and pairs with createPortfolioLotTreatmentMo.
        TreatmentsUtils.registerNewSignature(101, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Same wiring as the missing-NAV check: lot field, portfolio field, dates, then the
        // portfolio signature 100.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new PortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 100));

        // Registered for RESULTS_RECONCILIATION with the flag false.
        TreatmentsUtils.registerAsPortfolioCheck(INSTANCE,
                PortfolioElementaryReturnReconciliationTreatmentType.class, ControlPhase.RESULTS_RECONCILIATION, false);
    }



    /**
     * isLot chooses the reading of entityId, e.g. (9, d1, d2, true) builds signature 101 with
     * portfolioLotId 9 and a null portfolio; begin and end dates pass through unchanged.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * The null lot field makes the sequence pre-processor factory fall to its all-portfolio
     * branch.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 100)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
    
    /**
     * A non-null lot id other than PortfolioLotType.DEFAULT_ID makes the factory resolve that
     * lot's composition for the date range.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 101)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
