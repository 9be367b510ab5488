/*
 * Defines the missing holdings check over a date range for a portfolio or a portfolio lot. Class
 * initialisation registers a functor from both link fields with the portfolio check right,
 * category 3, signature 110 for a portfolio and 111 for a lot, a sequence preprocessor factory
 * given the portfolio signature 110, and the portfolio check entry. The two FIA checks in this
 * package register in the results reconciliation phase with false, but this one registers in the
 * data availability phase with true. createTreatmentMo chooses the builder from isLot, and each
 * builder writes its signature id, its own link and a null in the other link.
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
public class MissingHoldingsTreatmentType {

    /**
     * Declared before INSTANCE and the fields because static initialisation runs top to bottom and
     * each of them reads this builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("missingHoldingsTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory
            .init(builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory
            .init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
            .asLink(PortfolioLotType.INSTANCE);

    /**
     * Both dates belong to both signatures, 110 and 111.
     */
    public static final DateField START_DATE = FieldFactory
            .init(builder, "startDate", "START_DATE")
            .asDate();

    public static final DateField END_DATE = FieldFactory
            .init(builder, "endDate", "END_DATE")
            .asDate();

    static {
        TreatmentsUtils.registerFunctor(
                INSTANCE,
                new DefaultTreatmentFunctor(PORTFOLIO_ID,
                                            PORTFOLIO_LOT_ID,
                                            TechUnitRightType.LAUNCH_PTF_CHECK,
                                            TreatmentDefinitionInstances.MO_CHECK_MISSING_HOLDINGS));

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_MISSING_HOLDINGS, 3);

        // The ids 110 and 111 registered here are the same literals the private builders below
        // write into the signature field, so both places must change together.
        TreatmentsUtils.registerNewSignature(
                110,
                INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(
                111,
                INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PortfolioSequencePreProcessorFactory(
                PORTFOLIO_LOT_ID,
                PORTFOLIO_ID,
                START_DATE,
                END_DATE,
                110)
        );

        // The true flag and the data availability phase set this registration apart from the FIA
        // checks in this package.
        TreatmentsUtils.registerAsPortfolioCheck(
                INSTANCE,
                MissingHoldingsTreatmentType.class,
                ControlPhase.DATA_AVAILABILITY,
                true);
    }

    /**
     * isLot decides how entityId is read. createTreatmentMo(5, begin, end, true) gives signature
     * 111 with PORTFOLIO_LOT_ID 5 and PORTFOLIO_ID null, while false gives 110 with PORTFOLIO_ID
     * 5.
     */
    public static ManagedObject createTreatmentMo(int entityId,
                                                  Date beginDate,
                                                  Date endDate,
                                                  boolean isLot) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * Because ptfId is a primitive int, the portfolio link always gets a value, and the lot link
     * is then cleared.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId,
                                                            Date beginDate,
                                                            Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                                   .set(INSTANCE.getSignatureIdField(), 110)
                                   .set(PORTFOLIO_ID, ptfId)
                                   .set(PORTFOLIO_LOT_ID, (Integer)null)
                                   .set(START_DATE, beginDate)
                                   .set(END_DATE, endDate)
                                   .getMo();
    }

    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId,
                                                               Date beginDate,
                                                               Date endDate) {
        // Lot object under signature 111; PORTFOLIO_ID is cleared so only the lot link is set.
        return ManagedObjectBuilder.init(INSTANCE)
                                   .set(INSTANCE.getSignatureIdField(), 111)
                                   .set(PORTFOLIO_ID, (Integer)null)
                                   .set(PORTFOLIO_LOT_ID, ptfLotId)
                                   .set(START_DATE, beginDate)
                                   .set(END_DATE, endDate)
                                   .getMo();
    }

}
