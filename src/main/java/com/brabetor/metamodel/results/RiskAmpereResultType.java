/*
 * Defines the metamodel for RiskAmpereResult rows, a type marked as not stored in the database.
 * Each row has an integer key, links to instrument, portfolio, frequencies, segment, group, effect
 * types and user, plus ex-post and ex-ante date ranges. It also carries a set of percent-formatted
 * double measures. A static block, run after every field has been created, declares ID as the key
 * and registers one stringifier for both the type and the ID field. That stringifier labels a row
 * by its instrument, a covariance label, its segment or its group, in that order of precedence.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyType;

public class RiskAmpereResultType {

	/**
	 * Must stay above every field that passes it to FieldFactory, since static initializers run in
	 * textual order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereResult").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Explicitly non-nullable, unlike the fields marked nullable below, and declared as the key in
	 * the static block.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	/**
	 * A plain integer rather than a LinkField, so no linked target is resolved for it.
	 */
	public static final IntegerField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").asInteger();
	/**
	 * When set, this link decides the row's label in the stringifier ahead of every other field.
	 */
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * Both frequency fields link to the same frequency type.
	 */
	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final LinkField SAMPLING_FREQUENCY_ID = FieldFactory.init(builder, "samplingFrequencyId", "SAMPLING_FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	/**
	 * The ex-post and ex-ante bounds are each nullable, so a row may carry either range, both, or
	 * neither.
	 */
	public static final DateField END_DATE_EX_POST = FieldFactory.init(builder, "endDateExPost", "END_DATE_EX_POST").setNullAllowed(true).asDate();
	public static final DateField BEGIN_DATE_EX_POST = FieldFactory.init(builder, "beginDateExPost", "BEGIN_DATE_EX_POST").setNullAllowed(true).asDate();
	public static final DateField END_DATE_EX_ANTE = FieldFactory.init(builder, "endDateExAnte", "END_DATE_EX_ANTE").setNullAllowed(true).asDate();
	public static final DateField BEGIN_DATE_EX_ANTE = FieldFactory.init(builder, "beginDateExAnte", "BEGIN_DATE_EX_ANTE").setNullAllowed(true).asDate();
	public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
	/**
	 * Segment and group are both nullable; the stringifier compares these two values to choose
	 * which one names the row.
	 */
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
	public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "udGroupId", "UD_GROUP_ID").setNullAllowed(true).asLink(UdGroupType.INSTANCE);
	/**
	 * The parent effect type and the row's own effect type both link to TRiskAmpereEffectType.
	 */
	public static final LinkField PARENT_EFFECT_TYPE_ID = FieldFactory.init(builder, "parentEffectTypeId", "PARENT_EFFECT_TYPE_ID").setNullAllowed(true)
			.asLink(TRiskAmpereEffectType.INSTANCE);
	public static final LinkField EFFECT_TYPE_ID = FieldFactory.init(builder, "effectTypeId", "EFFECT_TYPE_ID").setNullAllowed(true).asLink(TRiskAmpereEffectType.INSTANCE);
	/**
	 * Every measure from here down is a DoubleField shown with the PERCENT format, and the REA and
	 * REP groups repeat the same set of measure names.
	 */
	public static final DoubleField REA_CONTRIB = FieldFactory.init(builder, "reaContrib", "REA_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REA_VARIANCE = FieldFactory.init(builder, "reaVariance", "REA_VARIANCE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REA_VARIANCE_STRUCTURE = FieldFactory.init(builder, "reaVarianceStructure", "REA_VARIANCE_STRUCTURE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REA_CONTRIB_VOLAT_GLOBAL = FieldFactory.init(builder, "reaContribVolatGlobal", "REA_CONTRIB_VOLAT_GLOBAL").asDouble(DoubleFormat.PERCENT);
	/**
	 * The name strings abbreviate tracking error as TE, unlike the constant names, so searching
	 * for one form will not find the other; the same holds for the other tracking-error fields.
	 */
	public static final DoubleField REA_TRACKING_ERROR_CONTRIB = FieldFactory.init(builder, "reaTEContrib", "REA_TE_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REA_TRACKING_ERROR_VARIANCE = FieldFactory.init(builder, "reaTEVariance", "REA_TE_VARIANCE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REA_TRACKING_ERROR_VARIANCE_STRUCTURE = FieldFactory.init(builder, "reaTEVarianceStructure", "REA_TE_VARIANCE_STRUCTURE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REA_TRACKING_ERROR_CONTRIB_GLOBAL = FieldFactory.init(builder, "reaTEContribGlobal", "REA_TE_CONTRIB_GLOBAL").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REA_AVERAGE_WEIGHT = FieldFactory.init(builder, "reaAverageWeight", "REA_AVERAGE_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * These two REP global measures have no REA counterpart.
	 */
	public static final DoubleField REP_CONTRIB_VARIANCE_GLOBAL = FieldFactory.init(builder, "repContribVarianceGlobal", "REP_CONTRIB_VARIANCE_GLOBAL").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_EXCESS_RETURN_VARIANCE_GLOBAL = FieldFactory.init(builder, "repExcessReturnVarianceGlobal", "REP_EXCESS_RETURN_VARIANCE_GLOBAL")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_CONTRIB = FieldFactory.init(builder, "repContrib", "REP_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_VARIANCE = FieldFactory.init(builder, "repVariance", "REP_VARIANCE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_VARIANCE_STRUCTURE = FieldFactory.init(builder, "repVarianceStructure", "REP_VARIANCE_STRUCTURE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_CONTRIB_VOLAT_GLOBAL = FieldFactory.init(builder, "repContribVolatGlobal", "REP_CONTRIB_VOLAT_GLOBAL").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_AVERAGE_WEIGHT = FieldFactory.init(builder, "repAverageWeight", "REP_AVERAGE_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_TRACKING_ERROR_CONTRIB = FieldFactory.init(builder, "repTEContrib", "REP_TE_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_TRACKING_ERROR_VARIANCE = FieldFactory.init(builder, "repTEVariance", "REP_TE_VARIANCE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_TRACKING_ERROR_VARIANCE_STRUCTURE = FieldFactory.init(builder, "repTEVarianceStructure", "REP_TE_VARIANCE_STRUCTURE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REP_TRACKING_ERROR_CONTRIB_GLOBAL = FieldFactory.init(builder, "repTEContribGlobal", "REP_TE_CONTRIB_GLOBAL").asDouble(DoubleFormat.PERCENT);
	/**
	 * The two mixed-effect measures carry neither the REA nor the REP prefix.
	 */
	public static final DoubleField MIXED_EFFECT = FieldFactory.init(builder, "mixedEffect", "MIXED_EFFECT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MIXED_TRACKING_ERROR_EFFECT = FieldFactory.init(builder, "mixedTEEffect", "MIXED_TE_EFFECT").asDouble(DoubleFormat.PERCENT);
	/**
	 * Defaults to false; the stringifier tests it with Boolean.TRUE.equals, so a null value is
	 * treated the same as false.
	 */
	public static final BooleanField IS_COVARIANCE = FieldFactory.init(builder, "isCovariance", "IS_COVARIANCE").setDefaultValue(false).asBoolean();
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	/**
	 * Built with asDateTime, so it holds a time of day, unlike the date-only range fields above.
	 */
	public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	public static final int ROOT_VOLATILITY_ID = -1;
	public static final int ROOT_TRACKING_ERROR_ID = -2;

	static {
		// The block follows every field initializer textually, so ID already exists when it is
		// declared as the key here.
		builder.addKey(ID);
		final MoStringifier moStringifier = new MoStringifier() {

			@Override
			public String toString(final ManagedObject resultMo, final ReadOnlyMoSet moSet) {
				// Example: a row with no instrument, IS_COVARIANCE false, segment 7 and group 7
				// takes the segment branch and is labelled by segment 7. With group 3 instead, it
				// falls through to the last branch and is labelled by group 3.
				if (resultMo.get(INSTR_ID) != null) {
					final MoStringifier instrumentStringifier = TypeStringifiers.getStringifier(InstrumentType.INSTANCE);
					// Resolves the linked instrument within the given moSet and delegates to the
					// stringifier registered for the instrument type.
					final ManagedObject instrMo = MoLinkUtils.findTargetMo(resultMo, INSTR_ID, moSet);
					return instrumentStringifier.toString(instrMo, moSet);
				} else if (Boolean.TRUE.equals(resultMo.get(IS_COVARIANCE))) {
					// Covariance rows are labelled with the translated name of the IS_COVARIANCE
					// field in the set's current locale, not with any linked object.
					return ModelDescResource.getResource(moSet.getCurrentLocale()).translate(IS_COVARIANCE);
				} else if (Utils.equals(resultMo.get(UD_SEGMENT_ID), resultMo.get(UD_GROUP_ID))) {
					final MoStringifier classifStringifier = TypeStringifiers.getStringifier(UdSegmentType.INSTANCE);
					final ManagedObject classifMo = MoLinkUtils.findTargetMo(resultMo, UD_SEGMENT_ID, moSet);
					return classifStringifier.toString(classifMo, moSet);
				} else {
					final MoStringifier groupStringifier = TypeStringifiers.getStringifier(UdGroupType.INSTANCE);
					final ManagedObject groupMo = MoLinkUtils.findTargetMo(resultMo, UD_GROUP_ID, moSet);
					return groupStringifier.toString(groupMo, moSet);
				}
			}
		};
		TypeStringifiers.registerStringifier(INSTANCE, moStringifier);
		// The same stringifier is registered on ID, so the ID field is rendered with the same
		// label as the whole row.
		FieldStringifiers.registerStringifier(ID, moStringifier);
	}
}
