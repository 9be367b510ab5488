/*
 * Defines the GIPS portfolio associations check, which runs for one portfolio, a portfolio lot or
 * a GIPS firm over a date range. An option flag covers non-fee-paying portfolios. The fields share
 * one builder and become the parameters that the static block binds to three signatures, one per
 * scope. The block also registers the portfolio functor, a sequence pre-processor, the GIPS
 * portfolio-check role and the extra flag parameter. createTreatmentMo picks the signature from
 * the entity type and always sets the flag, which its shorter overload fixes at false. The static
 * block relies on the fields above it being initialized first.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsFirmType;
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
 * Vérification tous les portefeuilles rattachés à une firme GIPS ou d'un groupe de portefeuille En option cochée: lister les portefeuilles nom-fee-paying
 * contenu dans le lot ou rattaché à la firme
 */
@Processes
public class GipsPortfoliosAssociationsTreatmentType {

	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsPortfoliosAssociationsTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

	public static final LinkField PORTFOLIO_LOT_ID =
			FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	/**
	 * The default of false matches what the four-argument createTreatmentMo passes, so both ways
	 * of building a treatment agree unless a caller opts in.
	 */
	public static final BooleanField CHECK_NON_FEE_PAYING =
			FieldFactory.init(builder, "checkNonFeePaying", "CHECK_NON_FEE_PAYING").setDefaultValue(Boolean.FALSE).asBoolean();

	static {
		// Unlike the single-link default functor used by other checks, this functor receives all
		// three scope links: portfolio, lot and firm.
		TreatmentsUtils.registerFunctor(INSTANCE,
				new PortfolioTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, FIRM_ID, TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_ASSOCIATIONS));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_ASSOCIATIONS, 3);

		// Signatures 167, 168 and 1680 differ only in their scope link (portfolio, lot, firm);
		// each one also binds the start date, the end date and the non-fee-paying flag.
		TreatmentsUtils.registerNewSignature(167, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO).registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO).registerParam(CHECK_NON_FEE_PAYING, TreatmentParameterInstances.CHECK_INCLUDE_NON_FEE_PAYING_MO);

		TreatmentsUtils.registerNewSignature(168, INSTANCE).registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO).registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO).registerParam(CHECK_NON_FEE_PAYING, TreatmentParameterInstances.CHECK_INCLUDE_NON_FEE_PAYING_MO);

		TreatmentsUtils.registerNewSignature(1680, INSTANCE).registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO).registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO).registerParam(CHECK_NON_FEE_PAYING, TreatmentParameterInstances.CHECK_INCLUDE_NON_FEE_PAYING_MO);

		// The factory receives all three scope links, both dates and signature 167, which of the
		// three signatures is the one scoped to a single portfolio.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
				new GipsPortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, FIRM_ID, PORTFOLIO_ID, START_DATE, END_DATE, 167));
		// Composite
		TreatmentsUtils.registerAsGipsPortfolioCheck(INSTANCE, GipsPortfoliosAssociationsTreatmentType.class, ControlPhase.GIPS_CHECK);
		// 58: firm entity type, 1: portfolio entity type
		TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 1);

		// Registers the flag as an additional parameter of this check, on top of the scope and
		// dates that the signatures already bind.
		TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, CHECK_NON_FEE_PAYING);
	}

	/**
	 * Callers that don't pass the option stay on false, the field's own default.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
		return createTreatmentMo(entityTypeId, entityId, beginDate, endDate, false);
	}

	/**
	 * Example: PORTFOLIO_GROUP with id 7 gives signature 168 and PORTFOLIO_LOT_ID 7. FIRM gives
	 * 1680 and PORTFOLIO gives 167. The type is tested in the order firm, lot, portfolio, and any
	 * other type throws InvalidCodeException. This method accepts the portfolio-group type even
	 * though it is not among the launchable entities registered above.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate, boolean checkNonFeePaying) {
		// firm entity type
		if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 1680).set(FIRM_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
					.set(CHECK_NON_FEE_PAYING, checkNonFeePaying).getMo();
		}
		// portfolio lot entity type
		if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO_GROUP, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 168).set(PORTFOLIO_LOT_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
					.set(CHECK_NON_FEE_PAYING, checkNonFeePaying).getMo();
		}
		// portfolio entity type
		if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 167).set(PORTFOLIO_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate)
					.set(CHECK_NON_FEE_PAYING, checkNonFeePaying).getMo();
		}
		throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
	}
}
