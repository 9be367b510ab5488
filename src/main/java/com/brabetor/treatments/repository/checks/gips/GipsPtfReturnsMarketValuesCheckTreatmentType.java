/*
 * Declares a GIPS return and market value check as a treatment type: a builder, the link and date
 * fields it carries, and a static block that registers how the check runs and which parameters it
 * accepts. When the class loads, the field initializers run first in textual order, so the static
 * block can pass those fields to the functor, the five signatures and the pre-processor. Each
 * signature pairs one entity link (portfolio, portfolio lot, firm, composite or composite lot)
 * with the start and end dates. createTreatmentMo turns an entity type code into a managed object
 * whose signature id and link field match one of those registrations.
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
 * Return and market value basic check to be used for GIPS validation
 */
@Processes
public class GipsPtfReturnsMarketValuesCheckTreatmentType {

    /**
     * Declared before every field so it is already set when the field initializers below pass it
     * to FieldFactory.init; moving it lower would hand them a null builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsPtfReturnsMarketValuesCheckTreatment");

    /**
     * The single treatment type shared by every registration in the static block and by each
     * managed object built in createTreatmentMo.
     */
    public static final TreatmentType          INSTANCE = builder.getTreatmentType();

    /**
     * Each link field gets a lower-camel name and an upper-case name and is typed to the entity it
     * points at. A created managed object fills only the link that matches its signature and
     * leaves the other four unset.
     */
    public static final LinkField PORTFOLIO_ID              = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID          = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

    public static final LinkField FIRM_ID                   = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

    public static final LinkField COMPOSITE_ID              = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);

    public static final LinkField COMPOSITE_LOT_ID          = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);


    /**
     * START_DATE and END_DATE are registered in all five signatures and set in every branch of
     * createTreatmentMo, so each created object carries the period whatever the entity is.
     */
    public static final DateField START_DATE                = FieldFactory.init(builder, "startDate", "START_DATE").asDate();


    public static final DateField END_DATE                  = FieldFactory.init(builder, "endDate", "END_DATE").asDate();


    static {

        // Register Functor
        TreatmentsUtils.registerFunctor(INSTANCE, new PortfolioTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
                TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK));

        // Register category
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK, 3);

        // Portfolio allowed entity type
        TreatmentsUtils.registerNewSignature(221, INSTANCE)
        .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Lot allowed entity type
        TreatmentsUtils.registerNewSignature(222, INSTANCE)
        .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Firm allowed entity type
        TreatmentsUtils.registerNewSignature(2220, INSTANCE)
        .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Composite allowed entity type
        TreatmentsUtils.registerNewSignature(2221, INSTANCE)
        .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Composite lot allowed entity type
        TreatmentsUtils.registerNewSignature(2222, INSTANCE)
        .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);


        // Registers the check at portfolio level for the GIPS_CHECK phase and passes the class
        // itself along with the treatment type. The dispersion check in this package calls
        // registerAsGipsCompositeCheck instead.
        TreatmentsUtils.registerAsGipsPortfolioCheck(INSTANCE, GipsPtfReturnsMarketValuesCheckTreatmentType.class, ControlPhase.GIPS_CHECK);

        // 58, 60 and 1 are forwarded as given; the dispersion check passes only 58 and 60 to this
        // method. The pre-processor registered next gets all seven fields and 221, the portfolio
        // signature id. Renumbering that signature therefore means changing it there, in
        // registerNewSignature(221) and in the PORTFOLIO branch of createTreatmentMo.
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60, 1);

        // Register pre-processor
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new GipsPortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, FIRM_ID, COMPOSITE_ID,
                COMPOSITE_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 221));
    }

    /**
     * Create the a managed object of type {@link GipsPtfReturnsMarketValuesCheckTreatmentType#INSTANCE}.
     * You can choose the entity to check and the period.
     * 
     * @param entityTypeId type of the entity to be treat
     * @param entityId to be treat
     * @param beginDate for the check
     * @param endDate for check
     * @return the treatment managed object
     */
    public static ManagedObject createTreatmentMo(final int entityTypeId, final int entityId, final Date beginDate, final Date endDate) {
        // The signature id and the link field are chosen together from the entity type code, and
        // each branch must reuse the id the static block registered with that link. Example: a
        // code equal to TEntityTypeType.COMPOSITE gives signature 2221 with COMPOSITE_ID set to
        // entityId; PORTFOLIO_GROUP gives 222 with PORTFOLIO_LOT_ID.
        ManagedObject result;
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            // GIPS firm
            result = ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2220).set(FIRM_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
                    .getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO_GROUP, entityTypeId)) {
            // portfolio lot
            result = ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 222).set(PORTFOLIO_LOT_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
                    .getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            // GIPS composite
            result = ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2221).set(COMPOSITE_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
                    .getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            // GIPS composite lot
            result = ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2222).set(COMPOSITE_LOT_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
                    .getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
            // portfolio
            result = ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 221).set(PORTFOLIO_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
                    .getMo();
        } else {
            // Any code with no branch above, for example an unlisted entity type, throws rather
            // than returning an object with no signature. The message maps the code to its object
            // type through TEntityTypeType.
            throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
        }

        // Every branch that does not throw assigns result exactly once, so it is never null here.
        return result;
    }

}
