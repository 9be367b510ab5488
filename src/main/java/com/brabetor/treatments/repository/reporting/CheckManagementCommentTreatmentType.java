/*
 * Defines the treatment that checks management comments for one portfolio at a calculation date.
 * The static block registers a functor with NO_RIGHT_DEFINED as its right, category 4 for its
 * treatment definition, and signature 244 with five parameters. createTreatmentMo fills a
 * treatment object for that signature. It turns the category ids into text through
 * TreatmentsUtils.getFormatedArray before storing them.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CheckManagementCommentTreatmentType {

	/**
	 * Every field below is created through this builder, and static initializers run top to
	 * bottom, so it must come first.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("CheckManagementComment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/** for database management **/
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	/**
	 * Marked null-allowed, unlike the other fields declared here, so the field definition permits
	 * a treatment without a user.
	 */
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	/**
	 * Stored as text: the int array of categories is turned into a string by getFormatedArray
	 * before it is set.
	 */
	public static final StringField MGT_COMMENT_CATEGORIES = FieldFactory.init(builder, "mgtCommentCategories", "MGT_COMMENT_CATEGORIES").asText();
	
	/**
	 * Links the run to a RepAuditType record, filled from the auditId argument.
	 */
	public static final LinkField AUDIT_ID = FieldFactory.init(builder, "auditId", "AUDIT_ID").asLink(RepAuditType.INSTANCE);	
	public static final StringField TICKET = FieldFactory.init(builder, "ticket", "TICKET").asText();
	
	static {
		
		// Only the portfolio field is given to the functor, and no launch right is required.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, 		
																TechUnitRightType.NO_RIGHT_DEFINED, 
																TreatmentDefinitionInstances.MO_CHECK_MGT_COMMENT));
		
	    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_MGT_COMMENT, 4);
		
		// Signature 244 takes five parameters; the category list is bound to the generic
		// ADDITIONAL_VALUES_MO parameter.
		TreatmentsUtils.registerNewSignature(244, INSTANCE)
						.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
						.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
						.registerParam(USER_ID, TreatmentParameterInstances.USER_MO)
						.registerParam(AUDIT_ID, TreatmentParameterInstances.REP_AUDIT_MO)
						.registerParam(MGT_COMMENT_CATEGORIES, TreatmentParameterInstances.ADDITIONAL_VALUES_MO);

	}
	
	/**
	 * Uses signature id 244, matching the registration above, and fills each of the five
	 * registered parameters from the arguments.
	 */
	public static ManagedObject createTreatmentMo(final Integer ptfId, final Date calculDate, Integer userId, int[] categories, Integer auditId) {
		
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 244)
				.set(PORTFOLIO_ID, ptfId)												
				.set(CALCUL_DATE, calculDate)
				.set(USER_ID, userId)
				.set(AUDIT_ID, auditId)
				.set(MGT_COMMENT_CATEGORIES, TreatmentsUtils.getFormatedArray(categories))
				.getMo();
	}
				
	
}
