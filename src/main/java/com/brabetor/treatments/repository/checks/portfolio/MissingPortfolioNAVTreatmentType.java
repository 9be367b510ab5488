/*
 * Defines the missing-NAV portfolio check as a treatment type. A builder named
 * missingPortfolioNAVTreatment yields INSTANCE and four fields: a portfolio link, a lot link, and
 * start and end dates. The static block then registers a functor, a category, two parameter
 * signatures, a sequence pre-processor and a portfolio-check phase against INSTANCE. Static
 * initializers run in textual order, so every field exists before the block reads it.
 * createTreatmentMo builds one managed object for a portfolio (signature 104) or for a lot
 * (signature 105) and nulls the other link.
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
public class MissingPortfolioNAVTreatmentType {

    /**
     * Each FieldFactory.init call below receives this builder, so it must stay the first static
     * initializer; moved lower, those calls would see null.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("missingPortfolioNAVTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();


    /**
     * The create methods set exactly one of this field and PORTFOLIO_LOT_ID and leave the other
     * null.
     */
    public static final LinkField PORTFOLIO_ID =
            FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(
                    PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID =
            FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(
                    PortfolioLotType.INSTANCE);

    public static final DateField START_DATE =
            FieldFactory.init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE =
            FieldFactory.init(builder, "endDate", "END_DATE").asDate();


    static {

        //setup default functor
        TreatmentsUtils
                .registerFunctor(INSTANCE,
                        new DefaultTreatmentFunctor(PORTFOLIO_ID,
                                PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_PTF_CHECK,
                                TreatmentDefinitionInstances.MO_CHECK_PTF_MISSING_NAV));

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_PTF_MISSING_NAV,
                3);

        // Signature 104 is portfolio plus date range; createPortfolioTreatmentMo stamps the same
        // literal, so the two numbers must change together.
        TreatmentsUtils.registerNewSignature(104, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Signature 105 is the lot variant with the same dates and pairs with
        // createPortfolioLotTreatmentMo.
        TreatmentsUtils.registerNewSignature(105, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // The lot field comes before the portfolio field to match the factory's constructor order;
        // 104 is passed as the portfolio signature id.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new PortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID,
                        START_DATE, END_DATE, 104));

        // Registered for the DATA_AVAILABILITY phase with the flag false.
        TreatmentsUtils.registerAsPortfolioCheck(INSTANCE,
                MissingPortfolioNAVTreatmentType.class, ControlPhase.DATA_AVAILABILITY, false);
    }

    /**
     * isLot decides how entityId is read, e.g. (42, d1, d2, false) gives signature 104,
     * portfolioId 42 and a null lot; dates are stored as given, with no ordering check.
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
     * The Integer cast gives null a type so the compiler can pick a set overload; the null lot
     * later sends the pre-processor factory to its all-portfolio branch.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 104)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Even a lot id equal to PortfolioLotType.DEFAULT_ID takes the all-portfolio branch in
     * PortfolioSequencePreProcessorFactory.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate,
            Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 105)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }


}
