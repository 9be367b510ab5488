/*
 * Defines the treatment that purges results of the portfolio-to-composite association checks,
 * scoped to a portfolio, portfolio lot, composite, composite lot or firm. It follows the same
 * pattern as the missing-data purge but takes no check type: static blocks register a
 * PortfolioTreatmentFunctor holding all five scope links, signatures 414 to 418 that each take one
 * scope link plus both dates, and a GipsPortfolioSequencePreProcessorFactory given signature 414.
 * createTreatmentMo builds the managed object for one of those signatures from an entity type and
 * id.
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
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.gips.GipsPortfolioSequencePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.PortfolioTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

/**
 * Purges the results of the "portfolios associations to a gips composite" checks, for a portfolio, a portfolio lot,
 * a composite, a composite lot or a firm.
 */
@Processes
public class PurgeCompositeChecksPortfoliosAssociationsCompositeTreatmentType {

    /**
     * Created before every other static member because INSTANCE and the fields are initialized
     * from it in declaration order.
     */
    private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
            "purgeCompositeChecksPortfoliosAssociationsCompositeTreatmentType");

    /**
     * Registration key for the functor, the five signatures and the pre-processor factory.
     */
    public final static TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Registered by signature 414. The functor takes it as its first link argument while the
     * pre-processor factory takes it as its fifth; both accept LinkField positionally, so a
     * reordering compiles yet binds the wrong field.
     */
    public final static LinkField PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    /**
     * Registered by signature 415 only.
     */
    public final static LinkField PORTFOLIO_LOT_ID = init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").
            asLink(PortfolioLotType.INSTANCE);

    /**
     * Registered by signature 418 only.
     */
    public final static LinkField FIRM_ID = init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

    /**
     * Registered by signature 416 only.
     */
    public final static LinkField COMPOSITE_ID = init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);

    /**
     * Registered by signature 417 only.
     */
    public final static LinkField COMPOSITE_LOT_ID = init(builder, "compositeLotId", "COMPOSITE_LOT_ID").
            asLink(CompositeLotType.INSTANCE);

    /**
     * Every signature takes BEGIN_DATE and END_DATE; createTreatmentMo copies both as given,
     * without checking their order.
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
                TreatmentDefinitionInstances.MO_PURGE_COMPOSITE_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS));
    }

    /*
     *     SIGNATURES
     */
    static {
        // Handle the specific case of one portfolio treatment
        TreatmentsUtils.registerNewSignature(414, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO).
                registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one portfolio lot treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(415, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one composite treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(416, INSTANCE)
                .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one composite lot treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(417, INSTANCE)
                .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the specific case of one firm treatment for a lot of portfolios
        TreatmentsUtils.registerNewSignature(418, INSTANCE)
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
                414));
    }

    /**
     * Checks entityTypeId against portfolio, portfolio group, composite, composite group and firm
     * in that order and returns at the first match; each result carries one scope link and the two
     * dates, with the other links left unset. For example, entityTypeId equal to
     * TEntityTypeType.FIRM with entityId 3 gives signature 418 with FIRM_ID 3. No check type is
     * taken, since none of signatures 414 to 418 registers one.
     */
    public static ManagedObject createTreatmentMo(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate) {
        // 1: portfolio entity type
        if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
            // Signature 414 also seeds the pre-processor factory, so the id here, in
            // registerNewSignature and in the factory must change together.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 414)
                    .set(PORTFOLIO_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 13: portfolio lot entity type
        if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 415)
                    .set(PORTFOLIO_LOT_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 60: composite entity type
        if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 416)
                    .set(COMPOSITE_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 73: composite lot entity type
        if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 417)
                    .set(COMPOSITE_LOT_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 58: firm entity type
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 418)
                    .set(FIRM_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // Any other entity type fails here, naming its object type in the message.
        throw new InvalidCodeException(
                "Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) +
                        " in createTreatmentMo() method.");
    }

}
