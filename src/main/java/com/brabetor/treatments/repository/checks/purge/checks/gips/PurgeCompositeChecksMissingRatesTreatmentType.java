/*
 * Defines the treatment that purges missing-rates check results, scoped to one GIPS firm or one
 * currency. Static initialization runs top to bottom: the builder is created, INSTANCE and the
 * parameter fields are declared on it, then static blocks register a DefaultTreatmentFunctor built
 * with CURRENCY_ID and the LAUNCH_GIPS_CHECK right, two signatures (437 with FIRM_ID, 4370 with
 * CURRENCY_ID, each also carrying the check type and both dates), and a
 * PurgeFirmCurrencyPreProcessorFactory. createTreatmentMo turns an entity type and id into a
 * managed object that selects one of these signatures.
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
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.PurgeFirmCurrencyPreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

/**
 * Purges the missing rates results of the GIPS composite checks, for one firm or one currency.
 */
@Processes
public class PurgeCompositeChecksMissingRatesTreatmentType {

    /**
     * Declared first because INSTANCE and every field below are initialized from it, and static
     * initializers run in textual order.
     */
    private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeCompositeChecksMissingRates");

    /**
     * Obtained once the builder exists; the static blocks key the functor, both signatures and the
     * pre-processor factory on this object.
     */
    public final static TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Not nullable and built as a soft link, unlike the other link fields; both signatures
     * register it and createTreatmentMo sets it in each branch.
     */
    public final static LinkField CHECK_TYPE_ID = init(builder, "checkTypeId", "CHECK_TYPE_ID").setNullAllowed(false)
            .asSoftLink(TGipsCheckDataTypeType.INSTANCE);

    /**
     * Registered only by signature 4370, so a firm-scoped object leaves it empty; it is also the
     * field handed to the functor and to the pre-processor factory.
     */
    public final static LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID")
            .asLink(TCurrencyType.INSTANCE);

    /**
     * Registered only by signature 437, the firm case.
     */
    public final static LinkField FIRM_ID = init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

    /**
     * START_DATE and END_DATE are registered in both signatures and passed to the pre-processor
     * factory; nothing here checks that the start precedes the end.
     */
    public final static DateField START_DATE = init(builder, "startDate", "START_DATE").asDate();

    public final static DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

    /*
     *     FUNCTORS
     */
    static {
    	// Handle the generic way of treatment invocation (no pre-processors, Mo, . . .)
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(CURRENCY_ID,
                null,
                TechUnitRightType.LAUNCH_GIPS_CHECK,
                TreatmentDefinitionInstances.MO_PURGE_CHECK_MISSING_RATES,
                true));
    }

    /*
     *     SIGNATURES
     */
    static {
        // Handle the case of one firm
        TreatmentsUtils.registerNewSignature(437, INSTANCE)
                .registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Handle the case of one currency
        TreatmentsUtils.registerNewSignature(4370, INSTANCE)
                .registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
                .registerParam(CURRENCY_ID, TreatmentParameterInstances.CURRENCY_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    /*
     *     PRE PROCESSORS
     */
    static {
        // Add the pre processor factory which enables multiplying the number of treatments to execute
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new PurgeFirmCurrencyPreProcessorFactory(
                        FIRM_ID,
                        CURRENCY_ID,
                        CHECK_TYPE_ID,
                        4370,
                        START_DATE,
                        END_DATE));
    }

    /**
     * Picks the signature from entityTypeId and fills only the link that signature registers, plus
     * the check type and both dates. For example, entityTypeId equal to TEntityTypeType.FIRM with
     * entityId 12 gives an object with signature 437, FIRM_ID 12 and no CURRENCY_ID. The ids set
     * here must match those passed to registerNewSignature, and 4370 is also given to the
     * pre-processor factory, so change them together.
     */
    public static ManagedObject createTreatmentMo(int checkTypeId, int entityTypeId, int entityId, Date beginDate, Date endDate) {
        // 58: firm entity type
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 437)
                    .set(CHECK_TYPE_ID, checkTypeId)
                    .set(FIRM_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // 19: currency entity type
        if (IntegerUtils.equals(TEntityTypeType.CURRENCY, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 4370)
                    .set(CHECK_TYPE_ID, checkTypeId)
                    .set(CURRENCY_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        // Any entity type other than firm or currency ends here; the message names the object type
        // resolved from entityTypeId.
        throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in " +
                "createTreatmentMo() method.");
    }

}
