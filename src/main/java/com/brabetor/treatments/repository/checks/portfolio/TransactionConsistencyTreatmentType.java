/*
 * Defines a treatment type that checks transaction consistency for a portfolio or a portfolio lot
 * over a date range, and builds the managed objects that start it. The builder, treatment type and
 * four fields are created by static initializers before the static block runs. That block
 * registers the functor under the portfolio-check launch right, category 3, signatures 102 and
 * 103, a portfolio sequence pre-processor and the data-consistency check entry. createTreatmentMo
 * sends lot requests to signature 103 and portfolio requests to 102, setting only the matching
 * link and nulling the other.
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
 * Transaction Consistency Control
 */
@Processes
public class TransactionConsistencyTreatmentType {

    /**
     * This builder is the single source for INSTANCE and every field; initializer order guarantees
     * it is ready first.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("transactionConsistencyTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // Both links are passed, so the functor can resolve the target from whichever one a given
        // MO fills.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_PTF_CHECK,
                TreatmentDefinitionInstances.MO_CHECK_TRANSACTION_CONSISTENCY));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_TRANSACTION_CONSISTENCY, 3);

        // Signature 102 is the portfolio variant. createPortfolioTreatmentMo writes the same id,
        // so renumbering one without the other breaks the match.
        TreatmentsUtils.registerNewSignature(102, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        // Signature 103 is the lot variant, paired with createPortfolioLotTreatmentMo.
        TreatmentsUtils.registerNewSignature(103, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        // The factory is handed 102, the portfolio signature, together with both links and both
        // dates.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 102));

        TreatmentsUtils.registerAsPortfolioCheck(INSTANCE, TransactionConsistencyTreatmentType.class, ControlPhase.DATA_CONSISTENCY, true);
    }

    /**
     * Example: createTreatmentMo(15, begin, end, false) gives signature 102 with PORTFOLIO_ID 15
     * and PORTFOLIO_LOT_ID null. Passing true instead gives 103 with the lot link 15. Because
     * entityId is an int, the chosen link is never null.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * The cast on null selects the Integer overload of set for the link left empty.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 102)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * This is the same shape as the portfolio builder, with the filled and empty links reversed
     * under signature 103.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 103)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
