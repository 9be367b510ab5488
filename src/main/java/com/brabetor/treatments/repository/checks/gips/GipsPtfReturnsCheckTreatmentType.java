/*
 * Defines the GIPS portfolio returns check as a treatment type. Static fields build its parameters
 * through one shared builder. The static block registers a portfolio functor, five period
 * signatures (portfolio, portfolio lot, firm, composite, composite lot), the GIPS check phase, the
 * launchable entities and a portfolio sequence pre-processor. createTreatmentMo maps an entity
 * type and id, with a date range, to a treatment object whose signature matches that entity, so
 * its ids must mirror the registered ones.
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
 * Controle de Rendements
 * 
 */
@Processes
public class GipsPtfReturnsCheckTreatmentType {

	/**
	 * Must stay the first static member, since static initialisers run in textual order and
	 * INSTANCE and every field below are created from this builder.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
	        "GipsPtfReturnsCheckTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	/**
	 * Of these five scope links, each signature registers one and each createTreatmentMo branch
	 * sets one.
	 */
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder,
	        "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder,
	        "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(
	        PortfolioLotType.INSTANCE);
	public static final LinkField FIRM_ID = FieldFactory.init(builder,
	        "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder,
	        "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
	public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder,
	        "compositeLotId", "COMPOSITE_LOT_ID").asLink(
	        CompositeLotType.INSTANCE);
	/**
	 * Both dates are registered in every signature, so each run carries a begin and end date.
	 */
	public static final DateField START_DATE = FieldFactory.init(builder,
	        "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder,
	        "endDate", "END_DATE").asDate();

	static {
		// The functor gets all five scope links, the GIPS launch right and the returns-check
		// definition, so it can act on whichever scope was set.
		TreatmentsUtils.registerFunctor(INSTANCE, new PortfolioTreatmentFunctor(
		        PORTFOLIO_ID, PORTFOLIO_LOT_ID, FIRM_ID, COMPOSITE_ID,
		        COMPOSITE_LOT_ID, TechUnitRightType.LAUNCH_GIPS_CHECK,
		        TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_CHECK));
		TreatmentsUtils.registerCategory(
		        TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_CHECK, 3);

		// Portfolio and portfolio lot use 225 and 226, while firm, composite and composite lot use
		// 2260 to 2262. createTreatmentMo writes the same ids.
		TreatmentsUtils.registerNewSignature(225, INSTANCE).registerParam(
		        PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO).registerParam(
		        START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		        .registerParam(END_DATE,TreatmentParameterInstances.END_DATE_MO);
		TreatmentsUtils.registerNewSignature(226, INSTANCE).registerParam(
		        PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		        .registerParam(END_DATE,TreatmentParameterInstances.END_DATE_MO);
		TreatmentsUtils.registerNewSignature(2260, INSTANCE).registerParam(
		        FIRM_ID, TreatmentParameterInstances.FIRM_MO).registerParam(
		        START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		        .registerParam(END_DATE,TreatmentParameterInstances.END_DATE_MO);
		TreatmentsUtils.registerNewSignature(2261, INSTANCE).registerParam(
		        COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
		        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		        .registerParam(END_DATE,TreatmentParameterInstances.END_DATE_MO);
		TreatmentsUtils.registerNewSignature(2262, INSTANCE).registerParam(
		        COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
		        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		        .registerParam(END_DATE,TreatmentParameterInstances.END_DATE_MO);

		// Files the treatment as a GIPS portfolio check in the GIPS_CHECK phase, keyed by instance
		// and class.
		TreatmentsUtils.registerAsGipsPortfolioCheck(INSTANCE,
		        GipsPtfReturnsCheckTreatmentType.class, ControlPhase.GIPS_CHECK);
		// entity types: 58 = firm, 60 = composite, 1 = portfolio
		TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE,
				58, 60, 1);

		// The factory receives every scope link, both dates and 225, the single-portfolio
		// signature. That value must track any change to that signature.
		TreatmentsUtils
				.registerSequencePreProcessor(
						INSTANCE,
						new GipsPortfolioSequencePreProcessorFactory(
								PORTFOLIO_LOT_ID, FIRM_ID, COMPOSITE_ID,
								COMPOSITE_LOT_ID, PORTFOLIO_ID, START_DATE,
								END_DATE,
								225));
	}

	// entity types: 58 = firm, 13 = portfolio lot, 60 = composite, 73 = composite lot, 1 = portfolio
	public static ManagedObject createTreatmentMo(int entityTypeId,
	        int entityId, Date beginDate, Date endDate) {
		// Firm and composite lot are matched with TEntityTypeType constants, while portfolio lot,
		// composite and portfolio are matched with the raw codes 13, 60 and 1. All of them go
		// through IntegerUtils.equals, and the first match wins.
		if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE)
			        .set(INSTANCE.getSignatureIdField(), 2260)
			        .set(FIRM_ID, entityId)
			        .set(START_DATE, beginDate)
			        .set(END_DATE, endDate).getMo();
		} else if (IntegerUtils
		        .equals(13, entityTypeId)) {
			// For example, a portfolio lot (type 13) with id 5 yields signature 226,
			// PORTFOLIO_LOT_ID 5 and the two dates.
			return ManagedObjectBuilder.init(INSTANCE)
			        .set(INSTANCE.getSignatureIdField(), 226)
			        .set(PORTFOLIO_LOT_ID, entityId)
			        .set(START_DATE, beginDate)
			        .set(END_DATE, endDate).getMo();
		} else if (IntegerUtils.equals(60,
		        entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE)
			        .set(INSTANCE.getSignatureIdField(), 2261)
			        .set(COMPOSITE_ID, entityId)
			        .set(START_DATE, beginDate)
			        .set(END_DATE, endDate).getMo();
		} else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE)
			        .set(INSTANCE.getSignatureIdField(), 2262)
			        .set(COMPOSITE_LOT_ID, entityId)
			        .set(START_DATE, beginDate)
			        .set(END_DATE, endDate).getMo();
		}
		else if (IntegerUtils.equals(1,
		        entityTypeId)) {
			// The single-portfolio branch uses 225, the same signature handed to the sequence
			// pre-processor above.
			return ManagedObjectBuilder.init(INSTANCE)
			        .set(INSTANCE.getSignatureIdField(), 225)
			        .set(PORTFOLIO_ID, entityId)
			        .set(START_DATE, beginDate)
			        .set(END_DATE, endDate).getMo();
		}
		// Entity types outside the five branches end here, and the message names the object type
		// resolved from the code.
		throw new InvalidCodeException("Unhandled entity type : "+ TEntityTypeType.getObjectTypeFromEntityType(entityTypeId)
                +" in createTreatmentMo() method.");
	}
}
