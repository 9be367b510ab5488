/*
 * Defines a treatment type whose objects target either a portfolio or a portfolio lot over a
 * start/end date range. The static block registers a functor, a category, two signatures that
 * differ only in their target link, and a shared pre-processor factory that receives the lot and
 * portfolio fields, both dates and the portfolio signature id. The block also registers the type
 * as a classification check in the data-consistency control phase. createTreatmentMo builds an
 * object for one signature and sets the other target link to null.
 */
package com.brabetor.treatments.repository.checks.classification;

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
import com.brabetor.treatments.repository.checks.portfolio.PortfolioSequencePreProcessorFactory;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerAsClassificationCheck;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerCategory;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerSequencePreProcessor;

/**
 * All fields are static and initialized before the static block, which depends on them being
 * non-null.
 */
@Processes
public class ClassificationChangesTreatmentType {

    // ------------------------------------- Préparation de la création de l'objet TRAITEMENT --------------------------------

    /** Builder of type */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("classificationChangesTreatment");

    /** The type */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /** The portfolio link field */
    public static final LinkField PORTFOLIO_ID = init(
            builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);

    /** The portfolio lot link field */
    public static final LinkField PORTFOLIO_LOT_ID = init(
            builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
            .asLink(PortfolioLotType.INSTANCE);

    /** The start date */
    public static final DateField START_DATE = init(builder, "startDate", "START_DATE")
            .asDate();

    /** The end date */
    public static final DateField END_DATE = init(builder, "endDate", "END_DATE")
            .asDate();

    static {

        // As in the UdSegment variant, one functor is given both target link fields and so serves
        // both signatures. It is tied to the portfolio-check launch right.
        registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
                PORTFOLIO_ID, PORTFOLIO_LOT_ID,
                TechUnitRightType.LAUNCH_PTF_CHECK, TreatmentDefinitionInstances.MO_CHECK_CLASSIFICATION_CHANGES));
        // The category value 3 is attached to the treatment definition, not to this type object.
        registerCategory(TreatmentDefinitionInstances.MO_CHECK_CLASSIFICATION_CHANGES, 3);

        // The portfolio signature takes the portfolio link and the two dates as parameters.
        registerNewSignature(SignatureIds.FOR_PTF, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // The lot signature mirrors the portfolio one, with only the first parameter swapped for
        // the lot link.
        registerNewSignature(SignatureIds.FOR_PTF_LOT, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        //classe fonctionnelle générique
        registerSequencePreProcessor(INSTANCE, new PortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID,
                START_DATE, END_DATE, SignatureIds.FOR_PTF));

        // The type's class is passed along with the instance and the DATA_CONSISTENCY phase.
        registerAsClassificationCheck(INSTANCE, ClassificationChangesTreatmentType.class, ControlPhase.DATA_CONSISTENCY);

    }

    // ------------------------------------------- Créer un objet TRAITEMENT ---------------------------------------------

    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        // entityId is read as a lot id when isLot is true and as a portfolio id otherwise. For
        // example, (7, begin, end, false) gives PORTFOLIO_ID = 7, a null lot link and signature
        // 96.
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        }

        return createPortfolioTreatmentMo(entityId, beginDate, endDate);
    }

    /**
     * The explicit null for the lot link keeps each object tied to exactly one target.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), SignatureIds.FOR_PTF)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Only the lot link is set here; PORTFOLIO_ID is left null.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), SignatureIds.FOR_PTF_LOT)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * These ids are private to this type. FOR_PTF and FOR_PTF_LOT hold different values here than
     * in the UdSegment check type.
     */
    private interface SignatureIds {
        int FOR_PTF = 96;
        int FOR_PTF_LOT = 97;
    }
}
