/*
 * Defines and registers a treatment type for purging decomposed performance results of a portfolio
 * between a begin date and an end date. Its static block attaches a functor keyed on the portfolio
 * link, registers signature 464 with the portfolio, begin date and end date parameters, and places
 * the treatment definition in category 2. createTreatmentMo builds a treatment object under that
 * signature from the three values.
 */
package com.brabetor.treatments.repository.internalperf;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgePortfolioDecomposedPerformancesTreatmentType {

	/**
	 * Initialized before the fields because each field is created through it and static
	 * initializers run in textual order.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
			"purgePortfolioDecomposedPerformancesTreatment");
	public static final TreatmentType INSTANCE = builder
			.getTreatmentType();

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder,
			"portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

	public static final DateField BEGIN_DATE = FieldFactory.init(builder,
			"beginDate", "BEGIN_DATE").asDate();

	public static final DateField END_DATE = FieldFactory.init(builder,
			"endDate", "END_DATE").asDate();

	static {

		// Unlike the returns treatment, this functor receives only the portfolio link, since the
		// type has no lot field.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID,
				TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS,
				TreatmentDefinitionInstances.MO_PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS));

		TreatmentsUtils.registerNewSignature(464, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS, 2);
	}

	/**
	 * The signature id written here must match the one registered in the static block so that the
	 * stored parameters line up with signature 464.
	 */
	public static ManagedObject createTreatmentMo(
			int portfolioId, Date beginDate, Date endDate) {
	    
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 464)
				.set(PORTFOLIO_ID, portfolioId)
				.set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate)
				.getMo();
	}

}
