/*
 * Declares the net-value control as a treatment type named netValueControlTreatment, with
 * portfolio and lot link fields and a start/end date range. Its static block registers a default
 * functor gated by the SMS unit right, category 3, signatures 15 (portfolio) and 16 (lot), an
 * SmsControlPreProcessorFactory keyed on signature 15, and the DATA_CONSISTENCY control phase.
 * createTreatmentMo picks the matching signature from a boolean and fills in only the matching
 * link. The other link is explicitly null.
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
public class NetValueControlTreatmentType {

    /**
     * Every FieldFactory.init below passes this builder, so it has to be initialized before them;
     * textual order sets that.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("netValueControlTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Filled only by the portfolio signature 15 and null on lot treatments.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory
            .init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    /**
     * Filled only by the lot signature 16 and null on portfolio treatments.
     */
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory
            .init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

    public static final DateField START_DATE = FieldFactory
            .init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE =
            FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {

        //setup default functor
        TreatmentsUtils
                .registerFunctor(INSTANCE,
                        new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID,
                                TechUnitRightType.SMS,
                                TreatmentDefinitionInstances.MO_CONTROL_NET_VALUE));

        // Uses the same category value 3 as the other checks in this package that register one.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CONTROL_NET_VALUE, 3);

        // Signature 15 pairs with the literal in createPortfolioTreatmentMo and with the id given
        // to the pre-processor factory below; all three must stay equal.
        TreatmentsUtils.registerNewSignature(15, INSTANCE).registerParam(PORTFOLIO_ID,
                        TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Signature 16 pairs with createPortfolioLotTreatmentMo.
        TreatmentsUtils.registerNewSignature(16, INSTANCE).registerParam(PORTFOLIO_LOT_ID,
                        TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Field order here is lot first, then portfolio, followed by the dates and the portfolio
        // signature 15.
        TreatmentsUtils
                .registerSequencePreProcessor(INSTANCE, new SmsControlPreProcessorFactory(
                        PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 15));

        // Unlike the missing-NAV check, this one is placed in DATA_CONSISTENCY and passes true for
        // the final flag.
        TreatmentsUtils.registerAsPortfolioCheck(INSTANCE,
                NetValueControlTreatmentType.class, ControlPhase.DATA_CONSISTENCY, true);
    }

    /**
     * With isLot true, entityId is read as a lot id, e.g. (7, d1, d2, true) yields signature 16,
     * portfolioLotId 7 and a null portfolio.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate,
            boolean isLot) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * The typed null keeps the overload choice unambiguous and records that this is not a lot
     * treatment.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 15)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Mirrors the portfolio variant with the links swapped and signature 16.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate,
            Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 16)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

}
