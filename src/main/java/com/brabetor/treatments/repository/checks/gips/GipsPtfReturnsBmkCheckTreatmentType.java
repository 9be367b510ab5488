/*
 * Defines the GIPS check of portfolio returns against their benchmark as a treatment type. Static
 * fields describe its parameters through one shared builder. The static block registers a
 * portfolio functor, five signatures (portfolio, portfolio lot, firm, composite and composite lot,
 * each with a period), the GIPS check phase, the launchable entities and a portfolio sequence
 * pre-processor. createTreatmentMo turns an entity type, an id and two dates into a treatment
 * object carrying the matching signature. The ids it writes must stay equal to the ones registered
 * here.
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
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.gips.GipsPortfolioSequencePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.PortfolioTreatmentFunctor;

import java.util.Date;

/**
 * Controle du lien entre les rendements et le benchmark
 * 
 */
@Processes
public class GipsPtfReturnsBmkCheckTreatmentType {

    /**
     * Declared before everything it feeds. Because static initialisers run top to bottom,
     * INSTANCE, the fields and the static block all see a ready builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsPtfReturnsBmkCheckTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    /**
     * There are five scope links, and createTreatmentMo sets only one of them per object, chosen
     * by entity type.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    /**
     * Every signature registers both dates, so each run carries a period whatever its scope.
     */
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor is handed all five scope links, the GIPS launch right and the
        // returns-benchmark definition, so it can act on whichever scope a signature filled.
        TreatmentsUtils.registerFunctor(INSTANCE, new PortfolioTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, FIRM_ID, COMPOSITE_ID,
                COMPOSITE_LOT_ID, TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_BMK_CHECK));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_BMK_CHECK, 3);

        // Portfolio and portfolio lot use 229 and 230, while firm, composite and composite lot use
        // 2300 to 2302. createTreatmentMo repeats these ids, so both lists must change together.
        TreatmentsUtils.registerNewSignature(229, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerNewSignature(230, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerNewSignature(2300, INSTANCE)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerNewSignature(2301, INSTANCE)
                .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerNewSignature(2302, INSTANCE)
                .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Registers the treatment as a GIPS portfolio check in the GIPS_CHECK phase, keyed by both
        // the instance and the class.
        TreatmentsUtils.registerAsGipsPortfolioCheck(INSTANCE, GipsPtfReturnsBmkCheckTreatmentType.class,
                ControlPhase.GIPS_CHECK);
        // entity types: 58 = firm, 60 = composite, 1 = portfolio
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58,
                60,
                1);

        // The factory receives every scope link, both date fields and 229, the single-portfolio
        // signature above. That id must follow any renumbering of that signature.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new GipsPortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, FIRM_ID, COMPOSITE_ID,
                        COMPOSITE_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 229));
    }

    // entity types: 58 = firm, 13 = portfolio lot, 60 = composite, 73 = composite lot, 1 = portfolio
    public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
        // The branches test the entity type in turn and stop at the first match. For example, a
        // composite lot (type 73) with id 12 yields signature 2302, COMPOSITE_LOT_ID 12 and the
        // two dates.
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2300).set(FIRM_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 230).set(PORTFOLIO_LOT_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2301).set(COMPOSITE_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2302).set(COMPOSITE_LOT_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 229).set(PORTFOLIO_ID, entityId)
                    .set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        }
        // Any entity type other than the five handled above ends here with an InvalidCodeException
        // naming the object type resolved from the code.
        throw new InvalidCodeException("Unhandled entity type : "+ TEntityTypeType.getObjectTypeFromEntityType(entityTypeId)
                +" in createTreatmentMo() method.");
    }
}
