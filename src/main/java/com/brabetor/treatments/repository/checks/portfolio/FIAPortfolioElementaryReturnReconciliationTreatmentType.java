/*
 * Defines the FIA elementary return reconciliation check, which runs over a date range for either
 * a single portfolio or a portfolio lot. When the class is initialised, the static block registers
 * several things: a functor built from both link fields with the portfolio check right, the
 * category, one signature per target kind (269 for a portfolio, 270 for a lot), a sequence
 * preprocessor factory, and the entry as a portfolio check in the results reconciliation phase.
 * createTreatmentMo dispatches on isLot to one of two private builders. Each builder sets the
 * matching signature id, fills its own link and explicitly nulls the other.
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
public class FIAPortfolioElementaryReturnReconciliationTreatmentType {

    /**
     * Static fields and the static block run in textual order, so the builder and every field must
     * be declared before the block that registers them.
     */
    private static final TreatmentTypeBuilder builder =
            new TreatmentTypeBuilder("fiaPortfolioElementaryReturnReconciliationTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory
            .init(builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory
            .init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
            .asLink(PortfolioLotType.INSTANCE);

    /**
     * START_DATE and END_DATE belong to both signatures; only the target link differs between
     * them.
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
                                            TreatmentDefinitionInstances.MO_FIA_ELEMENTARY_RETURN_RECONCILIATION_CHECK));

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_FIA_ELEMENTARY_RETURN_RECONCILIATION_CHECK,
                                         3);

        TreatmentsUtils.registerNewSignature(
                269,
                INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(
                270,
                INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // The factory is given the lot field, the portfolio field, both dates and the portfolio
        // signature id 269, not the lot one.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PortfolioSequencePreProcessorFactory(
                PORTFOLIO_LOT_ID,
                PORTFOLIO_ID,
                START_DATE,
                END_DATE,
                269)
        );

        // Registered with the false flag, while MissingHoldingsTreatmentType passes true and uses
        // the data availability phase.
        TreatmentsUtils.registerAsPortfolioCheck(
                INSTANCE,
                FIAPortfolioElementaryReturnReconciliationTreatmentType.class,
                ControlPhase.RESULTS_RECONCILIATION,
                false);
    }

    /**
     * entityId is read as a lot id when isLot is true and as a portfolio id otherwise. For
     * example, createTreatmentMo(12, begin, end, true) yields signature 270 with PORTFOLIO_LOT_ID
     * 12 and PORTFOLIO_ID null.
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

    private static ManagedObject createPortfolioTreatmentMo(int ptfId,
                                                            Date beginDate,
                                                            Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                                   .set(INSTANCE.getSignatureIdField(), 269)
                                   .set(PORTFOLIO_ID, ptfId)
                                   .set(PORTFOLIO_LOT_ID, (Integer)null)
                                   .set(START_DATE, beginDate)
                                   .set(END_DATE, endDate)
                                   .getMo();
    }

    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId,
                                                               Date beginDate,
                                                               Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                                   .set(INSTANCE.getSignatureIdField(), 270)
                                   .set(PORTFOLIO_ID, (Integer)null)
                                   .set(PORTFOLIO_LOT_ID, ptfLotId)
                                   .set(START_DATE, beginDate)
                                   .set(END_DATE, endDate)
                                   .getMo();
    }

}
