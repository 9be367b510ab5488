/*
 * Defines the treatment that purges missing-data check results for one GIPS check type, scoped to
 * a portfolio, portfolio lot, composite, composite lot or firm. The builder creates INSTANCE and
 * the fields; static blocks then register a PortfolioTreatmentFunctor that receives all five scope
 * links, signatures 400 to 404 that each carry the check type, exactly one scope link and both
 * dates, and a GipsPortfolioSequencePreProcessorFactory given the same links and signature 400.
 * createTreatmentMo maps an entity type to the matching signature and fills its fields, so the ids
 * there and in the registrations must stay in step.
 */
package com.brabetor.treatments.repository.checks.purge.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.gips.GipsPortfolioSequencePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.PortfolioTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

/**
 * Purges the missing data results of the GIPS composite checks, for a portfolio, a portfolio lot, a composite,
 * a composite lot or a firm.
 */
@Processes
public class PurgeCompositeChecksMissingTreatmentType {

    /**
     * Must stay the first static field: INSTANCE and each field below read it during class
     * initialization, which runs in textual order.
     */
    private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeCompositeChecksMissingTreatmentType");

    /**
     * Key under which the static blocks register the functor, the five signatures and the
     * pre-processor factory.
     */
    public final static TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Not nullable and a soft link; all five signatures register it, and createTreatmentMo sets it
     * in every branch from the primitive checkTypeId.
     */
    public final static LinkField CHECK_TYPE_ID = init(builder, "checkTypeId", "CHECK_TYPE_ID").setNullAllowed(false)
            .asSoftLink(TGipsCheckDataTypeType.INSTANCE);

    /**
     * Registered by signature 400, which is also the id passed to the pre-processor factory. The
     * functor takes this link first while the factory takes it fifth; both take LinkField
     * arguments by position, so a reordering still compiles but binds the wrong field.
     */
    public final static LinkField PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    /**
     * Registered by signature 401 only.
     */
    public final static LinkField PORTFOLIO_LOT_ID = init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").
            asLink(PortfolioLotType.INSTANCE);

    /**
     * Registered by signature 404 only.
     */
    public final static LinkField FIRM_ID = init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

    /**
     * Registered by signature 402 only.
     */
    public final static LinkField COMPOSITE_ID = init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);

    /**
     * Registered by signature 403 only.
     */
    public final static LinkField COMPOSITE_LOT_ID = init(builder, "compositeLotId", "COMPOSITE_LOT_ID").
            asLink(CompositeLotType.INSTANCE);

    /**
     * BEGIN_DATE and END_DATE appear in every signature and are passed to the pre-processor
     * factory; nothing here checks their order.
     */
    public final static DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();

    public final static DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

    /*
     *     FUNCTORS
     */
    static {
        // Handle the generic way of treatment invocation (no pre-processors, Mo, . . .)
        TreatmentsUtils.registerFunctor(INSTANCE, new PortfolioTreatmentFunctor(PORTFOLIO_ID,
                PORTFOLIO_LOT_ID,
                FIRM_ID,
                COMPOSITE_ID,
                COMPOSITE_LOT_ID,
                TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS,
                TreatmentDefinitionInstances.MO_PURGE_COMPOSITE_CHECKS_MISSING_DATA_RESULTS));
    }

    /*
     *     SIGNATURES
     */
    static {
        // Handle the specific case of one portfolio treatment
        TreatmentsUtils.registerNewSignature(400, INSTANCE)
                .registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO).
                registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one portfolio lot treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(401, INSTANCE)
                .registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one composite treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(402, INSTANCE)
                .registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
                .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one composite lot treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(403, INSTANCE)
                .registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
                .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one firm treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(404, INSTANCE)
                .registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    /*
     *     PRE PROCESSORS
     */
    static {
        // Add the pre processor factory which enables multiplying the number of treatments to execute
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new GipsPortfolioSequencePreProcessorFactory(
                PORTFOLIO_LOT_ID,
                FIRM_ID,
                COMPOSITE_ID,
                COMPOSITE_LOT_ID,
                PORTFOLIO_ID,
                BEGIN_DATE,
                END_DATE,
                400));
    }

    /**
     * Tests entityTypeId against five entity types in turn and returns on the first match, so each
     * result has the check type, both dates and exactly one scope link set, the others left empty.
     * For example, entityTypeId equal to TEntityTypeType.COMPOSITE with entityId 7 yields
     * signature 402 with COMPOSITE_ID 7. The argument order is entityId, entityTypeId,
     * checkTypeId, unlike the missing-rates createTreatmentMo; both ids are Integer, so swapping
     * them compiles silently.
     */
    public static ManagedObject createTreatmentMo(Integer entityId, Integer entityTypeId, int checkTypeId, Date beginDate,
                                                  Date endDate) {
        // 1: portfolio entity type
        if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
            // Signature 400 is the one registered with PORTFOLIO_ID, and the one the pre-processor
            // factory is built with.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 400)
                    .set(CHECK_TYPE_ID, checkTypeId)
                    .set(PORTFOLIO_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 13: portfolio lot entity type
        if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 401)
                    .set(CHECK_TYPE_ID, checkTypeId)
                    .set(PORTFOLIO_LOT_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 60: composite entity type
        if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 402)
                    .set(CHECK_TYPE_ID, checkTypeId)
                    .set(COMPOSITE_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 73: composite lot entity type
        if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 403)
                    .set(CHECK_TYPE_ID, checkTypeId)
                    .set(COMPOSITE_LOT_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 58: firm entity type
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            // Signature 404 is the only one registering FIRM_ID.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 404)
                    .set(CHECK_TYPE_ID, checkTypeId)
                    .set(FIRM_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // Reached for any entity type outside the five above; the message resolves entityTypeId to
        // its object type name.
        throw new InvalidCodeException(
                "Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) +
                        " in createTreatmentMo() method.");
    }

}
