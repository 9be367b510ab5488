/*
 * Defines the integration cash SMS treatment type. It has a portfolio link, a portfolio-lot link
 * and start and end date fields. Its static block registers the functor, a category, a sequence
 * pre-processor and two parameter signatures with the treatment framework: 66 binds the portfolio
 * link and the dates, and 67 binds the lot link and the dates. createTreatmentMo builds a
 * treatment object on one of the two signatures and sets the unused link to null, so exactly one
 * entity link is filled.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class IntegrationCashSmsTreatmentType {
	
	/**
	 * The fields below are declared through this builder, so it must exist first; Java runs static
	 * initializers in textual order, which also guarantees that every field is set before the
	 * static block reads it.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("integrationCashSmsTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField	PORTFOLIO_ID				= FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField	PORTFOLIO_LOT_ID			= FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

	public static final DateField	START_DATE	= FieldFactory.init(builder, "startDate", "START_DATE")
			.asDate();
	
	public static final DateField	END_DATE	= FieldFactory.init(builder, "endDate", "END_DATE")
			.asDate();

	static {
		// The anonymous functor overrides only the exclusion policy. It returns the optimized
		// by-treatment-and-entity policy whatever the treatment object or database passed in.
		// Everything else comes from DefaultTreatmentFunctor with the launch-cash right.
		TreatmentsUtils.registerFunctor(INSTANCE,
				new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_CASH,TreatmentDefinitionInstances.MO_INTEGRATION_CASH_SMS_AJUSTMENT)  {
					
				@Override
				public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
					return MutualExclusionManager.BY_TREATMENT_AND_ENTITY_OPTIMIZED;
				}
			});
		
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_INTEGRATION_CASH_SMS_AJUSTMENT, 1);
		
		// The pre-processor factory receives both links, both dates and signature 66, the
		// portfolio signature registered just below.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
				new IntegrationCashPreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 66));

		TreatmentsUtils
				.registerNewSignature(66, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils
				.registerNewSignature(67, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
	}
	
	/**
	 * Example: createTreatmentMo(12, begin, end, true) yields signature 67 with lot 12 and a null
	 * portfolio; with false it yields signature 66 with portfolio 12 and a null lot. The id is an
	 * int, so the link that is set is never null.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot){
		if(isLot){
			return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
		}else{
			return createPortfolioTreatmentMo(entityId, beginDate, endDate);
		}
	}
	
	private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
		// Signature 66 must stay in step with the portfolio signature registered in the static
		// block. The Integer cast gives the null a type so that the matching set overload is
		// chosen.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 66).set(PORTFOLIO_ID, ptfId)
				.set(PORTFOLIO_LOT_ID, (Integer) null)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
	}
		
	private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {

		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 67)
				.set(PORTFOLIO_ID, (Integer) null)
				.set(PORTFOLIO_LOT_ID, ptfLotId)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
		
	}
	
}
