/*
 * Defines the significant cash-flow check as a treatment type. Its static fields build the
 * parameter schema through one shared builder. The static block then registers the following with
 * TreatmentsUtils: a GIPS check functor, three signatures (keyed on composite, composite lot or
 * firm, each with a period), the GIPS_CHECK phase, the launchable entities and a sequence
 * pre-processor. createTreatmentMo builds a treatment object for one entity and date range and
 * picks the signature that matches the entity type. All registration happens once, when the class
 * is first initialised.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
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
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

/**
 * Contrôle les portefeuilles avec un cash-flow significatif.
 */
@Processes
public class GipsPortfoliosWithSignificantCashFlowTreatmentType {

    /**
     * Java runs static initialisers in textual order, so the builder must come first. INSTANCE and
     * every field below are made from it, and the static block runs only after all of them exist.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsPortfoliosWithSignificantCashFlow");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    /**
     * These three link fields name the scope of a run. Each signature below and each
     * createTreatmentMo branch fills exactly one of them.
     */
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    /**
     * The two date fields hold the checked period and appear in every signature, so any run takes
     * a begin and end date whatever its scope.
     */
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor gets all three scope links plus the treatment definition and the GIPS launch
        // right, so it can read whichever scope the chosen signature filled.
        TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
                TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW,
                TechUnitRightType.LAUNCH_GIPS_CHECK));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, 3);

        // A signature id binds a parameter set to this treatment: 428 takes a composite, 429 a
        // composite lot and 430 a firm. createTreatmentMo writes these same ids, so both places
        // must change together.
        TreatmentsUtils.registerNewSignature(428, INSTANCE)
                .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerNewSignature(429, INSTANCE)
                .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerNewSignature(430, INSTANCE)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Files the treatment as a GIPS portfolio check in the GIPS_CHECK control phase, passing
        // both the instance and the class.
        TreatmentsUtils.registerAsGipsPortfolioCheck(INSTANCE, GipsPortfoliosWithSignificantCashFlowTreatmentType.class,
                ControlPhase.GIPS_CHECK);

        // entity types: 58 = firm, 60 = composite
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);

        // The pre-processor factory gets the three scope links and signature 428, the composite
        // one registered above. Renumbering that signature means changing it here too.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 428, false));

    }

    // entity types: 58 = firm, 73 = composite lot, 60 = composite
    public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
        // Each branch sets the signature id and then only the scope link that signature declares.
        // For example, a composite (type 60) with id 7 yields signature 428, COMPOSITE_ID 7 and
        // the two dates.
        if(IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 430).set(FIRM_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        }
        else if(IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 429).set(COMPOSITE_LOT_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        }
        else if(IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 428).set(COMPOSITE_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        }
        // Any other entity type, such as a portfolio, reaches this throw. The message shows the
        // object type looked up for the code.
        throw new InvalidCodeException("Unhandled entity type : "+ TEntityTypeType.getObjectTypeFromEntityType(entityTypeId)
                +" in createTreatmentMo() method.");
    }
}
