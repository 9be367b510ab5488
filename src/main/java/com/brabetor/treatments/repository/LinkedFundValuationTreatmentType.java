/*
 * Declares a linked fund valuation treatment that targets either one linked fund (signature 382)
 * or a portfolio lot (signature 383), each with a begin and end date. The static block registers
 * the functor, category, pre-processor factory, both signatures and
 * LinkedFundValuationCursorUpdater, which reads LINKED_FUND_ID. The public createTreatmentMo picks
 * the signature from its isLot flag and sets the other target field to null. The pre-processor
 * factory later relies on that null lot field to decide how the run is expanded.
 */
package com.brabetor.treatments.repository;

import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_LINKED_FUND_VALUATION;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.BEGIN_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.END_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PTF_LOT_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PTF_MO;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllLinkedFundsPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.LinkedFundLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class LinkedFundValuationTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
            "LinkedFundValuationTreatment"); //$NON-NLS-1$
    public static final TreatmentType INSTANCE = builder.getTreatmentType();


    /**
     * Set only under signature 383 and explicitly null under 382; the pre-processor factory
     * branches on it.
     */
    public static final LinkField LINKED_FUND_LOT_ID =
            FieldFactory.init(builder, "linkedFundLotId", "LINKED_FUND_LOT_ID")
                    .asLink(PortfolioLotType.INSTANCE);

    /**
     * Set under signature 382 and null under 383; this is also the field
     * LinkedFundValuationCursorUpdater reads to find the fund.
     */
    public static final LinkField LINKED_FUND_ID =
            FieldFactory.init(builder, "linkedFundId", "LINKED_FUND_ID")
                    .asLink(PortfolioType.INSTANCE);


    public static final DateField BEGIN_DATE =
            FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE =
            FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {

/////////////////////////////////////////////////////////////////////////////////////
// Register functor for this type
/////////////////////////////////////////////////////////////////////////////////////

        TreatmentsUtils.registerFunctor(INSTANCE,
                new DefaultTreatmentFunctor(LINKED_FUND_ID, LINKED_FUND_LOT_ID, TechUnitRightType.LINKED_FUND_VALUATION, MO_LINKED_FUND_VALUATION));
        // Uses the same category value, 1, as IntegrationOSTVLBase100TreatmentType does for its
        // own definition.
        TreatmentsUtils.registerCategory(MO_LINKED_FUND_VALUATION, 1);

        // Must be registered for the type, because the factory below is what turns a lot treatment
        // into per-fund work.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new LinkedFundValuationPreProcessFactory());

/////////////////////////////////////////////////////////////////////////////////////
// Signatures
/////////////////////////////////////////////////////////////////////////////////////

        TreatmentsUtils.registerNewSignature(383, INSTANCE)
                .registerParam(LINKED_FUND_LOT_ID, PTF_LOT_MO)
                .registerParam(BEGIN_DATE, BEGIN_DATE_MO)
                .registerParam(END_DATE, END_DATE_MO)
        ;

        // The single-fund signature exposes the fund as a portfolio parameter, while 383 exposes
        // the lot through PTF_LOT_MO.
        TreatmentsUtils.registerNewSignature(382, INSTANCE)
                .registerParam(LINKED_FUND_ID, PTF_MO)
                .registerParam(BEGIN_DATE,BEGIN_DATE_MO)
                .registerParam(END_DATE, END_DATE_MO);

        // The updater reads LINKED_FUND_ID from the treatment object, which is only filled in
        // objects built for signature 382.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new LinkedFundValuationCursorUpdater());

    }

    /**
     * isLot decides how entityId is read. For example, (7, b, e, true) gives LINKED_FUND_LOT_ID=7,
     * LINKED_FUND_ID=null and signature 383, while false swaps the fields and uses signature 382.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate,
            Date endDate, boolean isLot) {
        if (isLot) {
            return createTreatmentLotMo(entityId, beginDate, endDate);
        } else {
            return createTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * The lot field is cleared explicitly, so the factory's null check sends this object down the
     * AllLinkedFundsPreProcessor branch.
     */
    private static ManagedObject createTreatmentMo(int linkedFundId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 382)
                .set(LINKED_FUND_ID, linkedFundId)
                .set(LINKED_FUND_LOT_ID, (Integer) null)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();

    }

    /**
     * Clearing LINKED_FUND_ID keeps the two targets exclusive, so an object never carries both a
     * lot and a fund.
     */
    private static ManagedObject createTreatmentLotMo(int ptfLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 383)
                .set(LINKED_FUND_LOT_ID, ptfLotId)
                .set(LINKED_FUND_ID, (Integer) null)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

/////////////////////////////////////////////////////////////////////////////////////
// Pre processor factory for this treatment, this factory supports both PORTF and PTF_LOT.
/////////////////////////////////////////////////////////////////////////////////////

    private static class LinkedFundValuationPreProcessFactory implements SequencePreProcessorFactory {



        /**
         * Branches on the lot field alone; LINKED_FUND_ID is not inspected here, only handed on.
         */
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository,Db db,
                TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector messageCollector) {
            Integer ptfLotId = treatmentMo.get(LINKED_FUND_LOT_ID);
            // A non-null lot id selects lot expansion, which receives both target fields and the
            // single-fund signature to use.
            if (ptfLotId != null) {
                // 382: signature of the single linked fund treatment
                return LinkedFundLotPreProcessor.create(LINKED_FUND_LOT_ID, LINKED_FUND_ID,
                        382, db);
            } else {
                // Reached for single-fund objects built by createTreatmentMo and for any object
                // whose lot is null. Unlike the factory in IntegrationOSTVLBase100TreatmentType,
                // this factory never returns null.
                return AllLinkedFundsPreProcessor.create(LINKED_FUND_ID, db);
            }

        }
    }

}
