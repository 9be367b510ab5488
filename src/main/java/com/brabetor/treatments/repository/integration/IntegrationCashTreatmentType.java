/*
 * Defines the integration cash treatment type with a portfolio link, a portfolio-lot link and
 * start and end date fields. It registers its functor and two parameter signatures: 64 for a
 * portfolio with dates and 65 for a lot with dates. Unlike the SMS variant, it registers no
 * category and no sequence pre-processor, and it keeps the default functor's exclusion policy.
 * createTreatmentMo builds a treatment object on one of the two signatures and leaves the other
 * link null.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.metamodel.builders.FieldFactory;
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
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class IntegrationCashTreatmentType {
	
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("integrationCashTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField	PORTFOLIO_ID				= FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField	PORTFOLIO_LOT_ID			= FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

	public static final DateField	START_DATE	= FieldFactory.init(builder, "startDate", "START_DATE")
			.asDate();
	
	public static final DateField	END_DATE	= FieldFactory.init(builder, "endDate", "END_DATE")
			.asDate();

	static {
		// This is a plain DefaultTreatmentFunctor with the launch-cash right and the all-cash
		// integration definition; no method is overridden here.
		TreatmentsUtils.registerFunctor(INSTANCE,
				new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_CASH,TreatmentDefinitionInstances.MO_INTEGRATION_CASH_ALL));

		TreatmentsUtils
				.registerNewSignature(64, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils
				.registerNewSignature(65, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
	}
	
	/**
	 * isLot chooses the signature: true builds signature 65 with the lot link set, and false
	 * builds signature 64 with the portfolio link set. The ids used in the builders below must
	 * match those registered in the static block, or the object will not line up with its
	 * parameters.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot){
		if(isLot){
			return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
		}else{
			return createPortfolioTreatmentMo(entityId, beginDate, endDate);
		}
	}
	
	private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate) {
		// The lot link is set to null explicitly, so an object on signature 64 carries only the
		// portfolio link.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 64).set(PORTFOLIO_ID, ptfId)
				.set(PORTFOLIO_LOT_ID, (Integer) null)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
	}
		
	private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {

		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 65)
				.set(PORTFOLIO_ID, (Integer) null)
				.set(PORTFOLIO_LOT_ID, ptfLotId)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
		
	}
	
}
