/*
 * Declares a treatment type that carries a portfolio link and a date. At class initialization it
 * registers a functor, a category and parameter signature 161 with TreatmentsUtils, and
 * createTreatmentMo builds treatment objects bound to that signature. Static fields initialize in
 * textual order, so the builder exists before INSTANCE and the two fields are made from it, and
 * both fields exist before the static block uses them.
 */
package com.brabetor.treatments.repository;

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
public class ChangeClosedPeriodTreatmentType {
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ChangeClosedPeriodTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();
	
	static {
		// The functor is keyed on PORTFOLIO_ID and gated by the closing and approval date edition
		// right. Nothing is registered until this class is initialized.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.CLOSE_AND_APPROVAL_DATE_EDITION, TreatmentDefinitionInstances.MO_CHANGE_CLOSED_PERIOD));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHANGE_CLOSED_PERIOD, 4);
		// Signature 161 maps PORTFOLIO_ID to the portfolio parameter and DATE to the calculation
		// date parameter, so a treatment object must carry 161 for these mappings to apply.
		TreatmentsUtils.registerNewSignature(161, INSTANCE)
		.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(DATE, TreatmentParameterInstances.CALCUL_DATE_MO);
	}
	
	/**
	 * The signature id written here has to stay equal to the 161 registered above.
	 */
	public static ManagedObject createTreatmentMo(int portfId, Date closedDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 161)
				.set(PORTFOLIO_ID, portfId)
				.set(DATE, closedDate)
				.getMo();
	}
}
