/*
 * Declares the metadata of the RiskExAnteResult object type. A shared ObjectTypeBuilder receives
 * each field as its static constant is initialized, and a static block at the end marks ID as the
 * key. The fields are identifiers and links, the calculation dates, a block of double-valued risk
 * measures and a parallel block prefixed wi, followed by a what-if flag and user and run-time
 * columns. All of this happens during class initialization in declaration order, so no method call
 * is needed, and reading any constant initializes the whole type.
 */
package com.brabetor.tablemodel.restitution.risk.exante;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;

/**
 * Holds only static constants and keeps no instance state.
 */
public class RiskExAnteResultType
{
	/**
	 * Every field initializer below passes this builder, so it must stay declared first, since a
	 * static field used by simple name before its declaration does not compile. setNotInDatabase
	 * is applied before any field is added.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskExAnteResult").setNotInDatabase();
	/**
	 * INSTANCE is read from the builder before any field or key below is registered, while the
	 * other constants hold the individual field objects.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * ID sets no nullability and only becomes the key in the static block at the end.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
			.asInteger();
	
	/**
	 * Portfolio and benchmark are hard links made with asLink and keep the factory's default
	 * nullability, unlike ATINS_ID below.
	 */
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID")
			.asLink(PortfolioType.INSTANCE);

	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID")
			.asLink(BenchmarkType.INSTANCE);

	/**
	 * This is a soft link made with asSoftLink and is explicitly nullable, so a result row may
	 * carry no instrument reference.
	 */
	public static final LinkField ATINS_ID = FieldFactory.init(builder, "atinsId", "ATINS_ID")
			.setNullAllowed(true)
			.asSoftLink(ATTRInstrRefType.INSTANCE);
	
	/**
	 * Integer companion to ATINS_ID by name, with no nullability setting of its own.
	 */
	public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER")
			.asInteger();
	
	/**
	 * The calculation, begin and end dates are the only date columns forced non-null, and they use
	 * asDate, whereas RUNNING_DATE at the end uses asDateTime.
	 */
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
			.setNullAllowed(false)
			.asDate();

	public static final DateField BEGIN_DATE =  FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
			.setNullAllowed(false)
			.asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE")
			.setNullAllowed(false)
			.asDate();

	/**
	 * The segment link is explicitly nullable, while the user-defined group link below leaves
	 * nullability at the default.
	 */
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID")
			.setNullAllowed(true)
			.asLink(UdSegmentType.INSTANCE);

	public static final LinkField USER_DEFINED_GROUP_ID =  FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID")
			.asLink(UdGroupType.INSTANCE);
	
	/**
	 * This field is nullable yet gets a default of 1 through setDefaultValue, passed as an int.
	 * HAS_WHAT_IF passes Boolean.FALSE instead, so the default's type follows the field kind.
	 */
	public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
			.setNullAllowed(true)
			.setDefaultValue(1)
			.asLink(TPortfConfigType.INSTANCE);
	
	/**
	 * The base measures run from here to PERIOD_RETURN_BASE_CCY, 25 fields in all. Each is
	 * formatted with DoubleFormat.PERCENT, except BETA, RELASSO_BETA and RELSUP_BETA.
	 */
	public static final DoubleField INTERACTION_RISK = FieldFactory.init(builder, "interactionRisk", "INTERACTION_RISK")
			.asDouble(DoubleFormat.PERCENT);
	/**
	 * Names carrying atrai keep that part only on the base field: this one is atraiBenchWeight,
	 * but its what-if partner is wiBenchWeight.
	 */
	public static final DoubleField BENCH_WEIGHT = FieldFactory.init(builder, "atraiBenchWeight", "ATRAI_BENCH_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField RELSUP_TRACKING_ERROR = FieldFactory.init(builder, "atraiRelsupTrackerr", "ATRAI_RELSUP_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PORTF_WEIGHT = FieldFactory.init(builder, "atraiPortfWeight", "ATRAI_PORTF_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);
	/**
	 * The betas use plain asDouble with no PERCENT format, and the same holds for RELASSO_BETA,
	 * RELSUP_BETA and their wi counterparts.
	 */
	public static final DoubleField BETA = FieldFactory.init(builder, "atraiBeta", "ATRAI_BETA")
			.asDouble();
	public static final DoubleField INCR_VARIANCE = FieldFactory.init(builder, "atraiIncrVariance", "ATRAI_INCR_VARIANCE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField TRACKING_ERROR = FieldFactory.init(builder, "atraiTrackerr", "ATRAI_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField AVERAGE_PERF = FieldFactory.init(builder, "atraiAveragePerf", "ATRAI_AVERAGE_PERF")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField INCR_TRACKING_ERROR = FieldFactory.init(builder, "atraiIncrTrackerr", "ATRAI_INCR_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SELECTION_RISK = FieldFactory.init(builder, "selectionRisk", "SELECTION_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField RELASSO_BETA = FieldFactory.init(builder, "atraiRelassoBeta", "ATRAI_RELASSO_BETA")
			.asDouble();
	public static final DoubleField VOLATILITY = FieldFactory.init(builder, "atraiVolatility", "ATRAI_VOLATILITY")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField RELASSO_TRACKING_ERROR = FieldFactory.init(builder, "atraiRelassoTrackerr", "ATRAI_RELASSO_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SELECTION_TOP_DOWN = FieldFactory.init(builder, "selectionTopDown", "SELECTION_TOP_DOWN")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SELECTION_BOTTOM_UP = FieldFactory.init(builder, "selectionBottomUp", "SELECTION_BOTTOM_UP")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField ALLOCATION_RISK = FieldFactory.init(builder, "allocationRisk", "ALLOCATION_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField VAR = FieldFactory.init(builder, "atraiVar", "ATRAI_VAR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField RELSUP_BETA = FieldFactory.init(builder, "atraiRelsupBeta", "ATRAI_RELSUP_BETA")
			.asDouble();
	public static final DoubleField BENCH_INCR_VARIANCE = FieldFactory.init(builder, "atraiBenchIncrVariance", "ATRAI_BENCH_INCR_VARIANCE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk", "SYSTEMATIC_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk", "SPECIFIC_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField CONDITIONAL_VAR_WITH_AVERAGE = FieldFactory.init(builder, "conditionalVarWithAverage", "CONDITIONAL_VAR_WITH_AVERAGE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField CONDITIONAL_VAR = FieldFactory.init(builder, "conditionalVar", "CONDITIONAL_VAR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField INCREMENTAL_VAR = FieldFactory.init(builder, "incrementalVar", "INCREMENTAL_VAR")
			.asDouble(DoubleFormat.PERCENT);
	/**
	 * Last field of the base block, and the only one that mentions a base currency.
	 */
	public static final DoubleField PERIOD_RETURN_BASE_CCY = FieldFactory.init(builder, "periodReturnBaseCcy", "PERIOD_RETURN_BASE_CCY")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * SCENARIO_ID is the only integer forced non-null, and it separates the base block from the wi
	 * block.
	 */
	public static final IntegerField SCENARIO_ID  =  FieldFactory.init(builder, "scenarioId", "SCENARIO_ID")
			.setNullAllowed(false)
			.asInteger();
	/**
	 * The wi block mirrors the 25 base measures one to one, in the same order and with the same
	 * format choices. For base names without atrai, RiskExAnteUtils.buildWhatIfFieldName of the
	 * base name gives the wi name, so interactionRisk becomes wiInteractionRisk. Names with atrai
	 * drop that part instead, so atraiVar pairs with wiVar.
	 */
	public static final DoubleField WI_INTERACTION_RISK = FieldFactory.init(builder, "wiInteractionRisk", "WI_INTERACTION_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_BENCH_WEIGHT = FieldFactory.init(builder, "wiBenchWeight", "WI_BENCH_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_RELSUP_TRACKING_ERROR = FieldFactory.init(builder, "wiRelsupTrackerr", "WI_RELSUP_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_PORTF_WEIGHT = FieldFactory.init(builder, "wiPortfWeight", "WI_PORTF_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);
	/**
	 * Like BETA, the three wi betas are unformatted doubles.
	 */
	public static final DoubleField WI_BETA = FieldFactory.init(builder, "wiBeta", "WI_BETA")
			.asDouble();
	public static final DoubleField WI_INCR_VARIANCE = FieldFactory.init(builder, "wiIncrVariance", "WI_INCR_VARIANCE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_TRACKING_ERROR = FieldFactory.init(builder, "wiTrackerr", "WI_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_AVERAGE_PERF = FieldFactory.init(builder, "wiAveragePerf", "WI_AVERAGE_PERF")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_INCR_TRACKING_ERROR = FieldFactory.init(builder, "wiIncrTrackerr", "WI_INCR_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_SELECTION_RISK = FieldFactory.init(builder, "wiSelectionRisk", "WI_SELECTION_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_RELASSO_BETA = FieldFactory.init(builder, "wiRelassoBeta", "WI_RELASSO_BETA")
			.asDouble();
	public static final DoubleField WI_VOLATILITY = FieldFactory.init(builder, "wiVolatility", "WI_VOLATILITY")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_RELASSO_TRACKING_ERROR = FieldFactory.init(builder, "wiRelassoTrackerr", "WI_RELASSO_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_SELECTION_TOP_DOWN = FieldFactory.init(builder, "wiSelectionTopDown", "WI_SELECTION_TOP_DOWN")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_SELECTION_BOTTOM_UP = FieldFactory.init(builder, "wiSelectionBottomUp", "WI_SELECTION_BOTTOM_UP")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_ALLOCATION_RISK = FieldFactory.init(builder, "wiAllocationRisk", "WI_ALLOCATION_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_VAR = FieldFactory.init(builder, "wiVar", "WI_VAR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_RELSUP_BETA = FieldFactory.init(builder, "wiRelsupBeta", "WI_RELSUP_BETA")
			.asDouble();
	public static final DoubleField WI_BENCH_INCR_VARIANCE = FieldFactory.init(builder, "wiBenchIncrVariance","WI_BENCH_INCR_VARIANCE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_SYSTEMATIC_RISK = FieldFactory.init(builder, "wiSystematicRisk", "WI_SYSTEMATIC_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_SPECIFIC_RISK = FieldFactory.init(builder, "wiSpecificRisk", "WI_SPECIFIC_RISK")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_CONDITIONAL_VAR_WITH_AVERAGE = FieldFactory.init(builder, "wiConditionalVarWithAverage", "WI_CONDITIONAL_VAR_WITH_AVERAGE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_CONDITIONAL_VAR = FieldFactory.init(builder, "wiConditionalVar", "WI_CONDITIONAL_VAR")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField WI_INCREMENTAL_VAR = FieldFactory.init(builder, "wiIncrementalVar", "WI_INCREMENTAL_VAR")
			.asDouble(DoubleFormat.PERCENT);
	/**
	 * Closes the wi block as the partner of PERIOD_RETURN_BASE_CCY.
	 */
	public static final DoubleField WI_PERIOD_RETURN_BASE_CCY = FieldFactory.init(builder, "wiPeriodReturnBaseCcy", "WI_PERIOD_RETURN_BASE_CCY")
			.asDouble(DoubleFormat.PERCENT);
	
	/**
	 * The what-if flag is non-null and defaults to Boolean.FALSE, so a row that never sets it
	 * reads as false rather than null.
	 */
	public static final BooleanField HAS_WHAT_IF = FieldFactory.init(builder, "hasWhatIf", "HAS_WHAT_IF")
			.setNullAllowed(false)
			.setDefaultValue(Boolean.FALSE)
			.asBoolean();
	
	/**
	 * Like ATINS_ID, this is a nullable soft link rather than a hard link.
	 */
	public static final LinkField USER_ID =  FieldFactory.init(builder, "userId", "USER_ID")
			.setNullAllowed(true)
			.asSoftLink(TechUserType.INSTANCE);
	/**
	 * The only field built with asDateTime, and it leaves nullability at the default.
	 */
	public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE")
			.asDateTime();

	/**
	 * Java runs static initializers in textual order, so ID is already assigned when this block
	 * runs. Moving the block above the ID declaration would be a forward reference and would not
	 * compile.
	 */
	static
	{
		// ID is the single key column of the type.
		builder.addKey(ID);
	}
}
