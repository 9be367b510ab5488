/*
 * Defines a treatment type that runs the SMS share control over either a portfolio or a portfolio
 * lot between a start and an end date, and builds the managed objects that launch it. Static field
 * initializers create the builder, the treatment type and its four fields in textual order. The
 * static block then registers the functor, the category, two parameter signatures, a sequence
 * pre-processor and the portfolio-check entry, all against those fields. createTreatmentMo picks
 * the signature from isLot: 45 fills PORTFOLIO_ID and 46 fills PORTFOLIO_LOT_ID, with the other
 * link set to null.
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

/**
 * SMS Share Control
 */
@Processes
public class SmsShareControlTreatmentType {

    /**
     * Every field declaration below uses this builder, and static initializers run in textual
     * order, so it exists before any FieldFactory.init call needs it.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("smsShareControlTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The static block runs after all static field initializers, so every field handed to
        // these registrations is already built.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.SMS, TreatmentDefinitionInstances.MO_SMS_SHARE_CONTROL));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_SMS_SHARE_CONTROL, 3);
        // Signature 45 is the whole-portfolio form, and createPortfolioTreatmentMo stamps the same
        // number, so the two must change together.
        TreatmentsUtils.registerNewSignature(45, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        // Signature 46 is the lot form, matched by the id written in
        // createPortfolioLotTreatmentMo.
        TreatmentsUtils.registerNewSignature(46, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        // The pre-processor factory receives both links, both dates and the portfolio signature id
        // 45.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new SmsControlPreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 45));
        TreatmentsUtils.registerAsPortfolioCheck(INSTANCE, SmsShareControlTreatmentType.class, ControlPhase.DATA_CONSISTENCY, true);
    }

    /**
     * Example: createTreatmentMo(7, begin, end, true) yields signature 46 with PORTFOLIO_LOT_ID 7
     * and PORTFOLIO_ID null. With false it yields signature 45 with PORTFOLIO_ID 7 and a null lot
     * link.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * The (Integer) null cast fixes which set overload receives the null written into the unused
     * lot link.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 45)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * This mirrors the portfolio builder, with the roles of the two links swapped and signature 46
     * in place of 45.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 46)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
