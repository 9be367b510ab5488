/*
 * Declares the GIPS check for missing FX rates as a treatment type keyed on firm and currency
 * rather than on composites. Its fields are created on a shared builder. The static block then
 * registers a default functor on the currency link, the category, a firm signature and a
 * firm-plus-currency signature, the GIPS check phase, firm as the only launchable entity, and a
 * firm/currency pre-processor. createTreatmentMo maps either a firm or a currency to its matching
 * signature.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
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
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.firm.FirmCurrencyPreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * GIPS check treatment on missing FX rates.
 */
@Processes
public class GipsMissingFxRatesTreatmentType {

    /**
     * Declared first so that the fields below can attach to it during static initialisation.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsMissingFxRates");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Currency link; it is the field handed to both the functor and the pre-processor, and it is
     * the extra parameter in signature 4220.
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // Uses DefaultTreatmentFunctor on the currency link with a null second argument, whereas
        // the two composite checks use GipsCheckTreatmentFunctor with firm and composite links.
        TreatmentsUtils.registerFunctor(INSTANCE,  new DefaultTreatmentFunctor(CURRENCY_ID, null, TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_CHECK_MISSING_FX_RATES, true));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_MISSING_FX_RATES, 3);

        // signatures: 422 = firm, 4220 = firm and currency
        TreatmentsUtils.registerNewSignature(422, INSTANCE).registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // This is the only signature in which the currency link is a parameter, listed between the
        // firm and the date range.
        TreatmentsUtils.registerNewSignature(4220, INSTANCE).registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam((Field) CURRENCY_ID, TreatmentParameterInstances.CURRENCY_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Registered as a composite check in the GIPS_CHECK phase, the same as the composite-based
        // checks, even though no composite field exists here.
        TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsMissingFxRatesTreatmentType.class, ControlPhase.GIPS_CHECK);

        // entity type 58 = firm
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58);

        // The pre-processor receives the firm and currency links, signature 4220 and both date
        // fields, whereas the composite checks' factory gets no dates.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmCurrencyPreProcessorFactory(FIRM_ID, CURRENCY_ID, 4220, START_DATE, END_DATE));
    }


    /**
     * The entity type picks the signature: a firm goes to FIRM_ID under 422, and a currency goes
     * to CURRENCY_ID under 4220. For example, currency entity 12 yields signature 4220 with
     * currencyId 12 and the given start and end dates.
     */
    public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 422)
                    .set(FIRM_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.CURRENCY, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 4220)
                    .set(CURRENCY_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate).getMo();
        }
        // Composite and composite group types have no branch here and therefore throw.
        throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
    }

}
