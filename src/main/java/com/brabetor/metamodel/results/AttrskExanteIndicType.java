/*
 * Describes the storage layout of a results table that holds ex-ante risk indicator figures, keyed
 * by a long id and linked to a portfolio, benchmark, instrument, segment, group, configuration and
 * user. One static builder is passed to every field initializer in textual order, so fields are
 * registered one by one as the class initializes. After that, the static block declares the key,
 * indexes and a segment-to-group fallback link, and attaches two additional-data objects to
 * INSTANCE. The nested Result class maps generic result roles onto these constants, and returns
 * null for roles this table has no column for.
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
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.repository.purge.PurgeInfo;
import com.brabetor.treatments.repository.risk.PurgeRiskExAnteTreatmentType;

public class AttrskExanteIndicType {

	/**
	 * Java runs static initializers top to bottom, so this builder must stay above every field
	 * constant. Each FieldFactory.init call reads it, and moving it lower would hand those calls a
	 * null builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrskExanteIndic")
			.setTableName("ATRSK_EXANTE_INDIC").asDocumentable(DocCategory.RESULTS);

	/**
	 * This is read from the builder before any field, key or index is declared. The static block
	 * then registers additional data on it, and Result.getObjectType returns it.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * This is a non-null long that the static block makes the key. Result.getId returns it as the
	 * row identifier.
	 */
	public static final LongField ATRAI_ID = FieldFactory.init(builder, "atraiId", "ATRAI_ID")
			.setNullAllowed(false)
			.asLong();

	/**
	 * Nullability is not set here, unlike most links below, so this field keeps whatever the
	 * factory default is. It is the leading column of INDEX1.
	 */
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID")
			.asLink(PortfolioType.INSTANCE);

	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID")
			.asLink(BenchmarkType.INSTANCE);

	/**
	 * This is a nullable soft link, unlike the plain links above. Result exposes it together with
	 * ATINS_RELEASE_NUMBER as the instrument and release pair.
	 */
	public static final LinkField ATINS_ID = FieldFactory.init(builder, "atinsId", "ATINS_ID")
			.setNullAllowed(true)
			.asSoftLink(ATTRInstrRefType.INSTANCE);

	public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER")
			.asInteger();

	/**
	 * The calculation, begin and end dates are all declared non-null. The calculation date is also
	 * the last column of INDEX1.
	 */
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
			.setNullAllowed(false)
			.asDate();

	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
			.setNullAllowed(false)
			.asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE")
			.setNullAllowed(false)
			.asDate();

	/**
	 * This segment link is nullable, and the static block registers USER_DEFINED_GROUP_ID as its
	 * fallback link.
	 */
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID")
			.setNullAllowed(true)
			.asLink(UdSegmentType.INSTANCE);
	
	/**
	 * This is the only column of ATRSK_EXANTE_INDIC_PERF_IDX.
	 */
	public static final LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID")
			.asLink(UdGroupType.INSTANCE);
	
	/**
	 * The link is nullable but carries a default value of 1 set on the factory. It sits between
	 * portfolio and calculation date in INDEX1.
	 */
	public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
			.setNullAllowed(true).setDefaultValue(1)
			.asLink(TPortfConfigType.INSTANCE);

	/* The inter risk figure. */
	public static final DoubleField ATRAI_INTER_RISK = FieldFactory.init(builder, "atraiInterRisk", "ATRAI_INTER_RISK")
			.asDouble(DoubleFormat.PERCENT);

	/* The benchmark weight. */
	public static final DoubleField ATRAI_BENCH_WEIGHT = FieldFactory.init(builder, "atraiBenchWeight", "ATRAI_BENCH_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * This field is formatted as a percent, while its companion ATRAI_RELSUP_BETA further down has
	 * no format.
	 */
	public static final DoubleField ATRAI_RELSUP_TRACKING_ERROR = FieldFactory.init(builder, "atraiRelsupTrackerr", "ATRAI_RELSUP_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);

	/* The portfolio weight. */
	public static final DoubleField ATRAI_PORTF_WEIGHT = FieldFactory.init(builder, "atraiPortfWeight", "ATRAI_PORTF_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);

	/* The beta figure. */
	public static final DoubleField ATRAI_BETA = FieldFactory.init(builder, "atraiBeta", "ATRAI_BETA")
			.asDouble();

	/* The incremental variance figure. */
	public static final DoubleField ATRAI_INCR_VARIANCE = FieldFactory.init(builder, "atraiIncrVariance", "ATRAI_INCR_VARIANCE")
			.asDouble(DoubleFormat.PERCENT);

	/* The tracking error with respect to the benchmark. */
	public static final DoubleField ATRAI_TRACKING_ERROR = FieldFactory.init(builder, "atraiTrackerr", "ATRAI_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);

	/* The average performance. */
	public static final DoubleField ATRAI_AVERAGE_PERF = FieldFactory.init(builder, "atraiAveragePerf", "ATRAI_AVERAGE_PERF")
			.asDouble(DoubleFormat.PERCENT);

	/* The incremental tracking error. */
	public static final DoubleField ATRAI_INCR_TRACKING_ERROR = FieldFactory.init(builder, "atraiIncrTrackerr", "ATRAI_INCR_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);

	/* The stock selection risk. */
	public static final DoubleField ATRAI_SELEC_RISK = FieldFactory.init(builder, "atraiSelecRisk", "ATRAI_SELEC_RISK")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * The beta figures here and at ATRAI_BETA and ATRAI_RELSUP_BETA use asDouble() without a
	 * format, as do SYSTEMATIC_RISK and SPECIFIC_RISK. Every other figure uses PERCENT.
	 */
	public static final DoubleField ATRAI_RELASSO_BETA = FieldFactory.init(builder, "atraiRelassoBeta", "ATRAI_RELASSO_BETA")
			.asDouble();

	/* The total volatility. */
	public static final DoubleField ATRAI_VOLATILITY = FieldFactory.init(builder, "atraiVolatility", "ATRAI_VOLATILITY")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ATRAI_RELASSO_TRACKING_ERROR = FieldFactory.init(builder, "atraiRelassoTrackerr", "ATRAI_RELASSO_TRACKERR")
			.asDouble(DoubleFormat.PERCENT);

	/* The top-down stock selection risk. */
	public static final DoubleField ATRAI_SELEC_TOP_DOWN = FieldFactory.init(builder, "atraiSelecTopDown", "ATRAI_SELEC_TOP_DOWN")
			.asDouble(DoubleFormat.PERCENT);

	/* The bottom-up stock selection risk. */
	public static final DoubleField ATRAI_SELEC_BOTTOM_UP = FieldFactory.init(builder, "atraiSelecBottomUp", "ATRAI_SELEC_BOTTOM_UP")
			.asDouble(DoubleFormat.PERCENT);

	/* The allocation risk. */
	public static final DoubleField ATRAI_ALLOC_RISK = FieldFactory.init(builder, "atraiAllocRisk", "ATRAI_ALLOC_RISK")
			.asDouble(DoubleFormat.PERCENT);

	/* The value-at-risk. */
	public static final DoubleField ATRAI_VAR = FieldFactory.init(builder, "atraiVar", "ATRAI_VAR")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * This has no format, which matches the other beta fields.
	 */
	public static final DoubleField ATRAI_RELSUP_BETA = FieldFactory.init(builder, "atraiRelsupBeta", "ATRAI_RELSUP_BETA")
			.asDouble();

	/* The benchmark incremental variance. */
	public static final DoubleField ATRAI_BENCH_INCR_VARIANCE = FieldFactory.init(builder, "atraiBenchIncrVariance", "ATRAI_BENCH_INCR_VARIANCE")
			.asDouble(DoubleFormat.PERCENT);

	/* The systematic risk. */
	public static final DoubleField SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk", "SYSTEMATIC_RISK")
	    .asDouble();

	/* The specific risk. */
	public static final DoubleField SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk", "SPECIFIC_RISK")
	    .asDouble();

	/* The conditional value at risk with average return. */
	public static final DoubleField CONDITIONAL_VAR_WITH_AVERAGE = FieldFactory.init(builder, "conditionalVarWithAverage", "CONDITIONAL_VAR_WITH_AVERAGE")
			.asDouble(DoubleFormat.PERCENT);

	/* The conditional value at risk. */
	public static final DoubleField CONDITIONAL_VAR = FieldFactory.init(builder, "conditionalVar", "CONDITIONAL_VAR")
			.asDouble(DoubleFormat.PERCENT);

	/* The incremental value at risk. */
	public static final DoubleField INCREMENTAL_VAR = FieldFactory.init(builder, "incrementalVar", "INCREMENTAL_VAR")
			.asDouble(DoubleFormat.PERCENT);

	/* The return in base currency. */
	public static final DoubleField PERIOD_RETURN_BASE_CCY = FieldFactory.init(builder, "periodReturnBaseCcy", "PERIOD_RETURN_BASE_CCY")
			.asDouble(DoubleFormat.PERCENT);

	/* The user. */
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID")
			.setNullAllowed(true)
			.asSoftLink(TechUserType.INSTANCE);

	/* The running date. */
	public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE")
			.asDateTime();

	static {
		// The key has to be added before createIndexFromPk runs, because that call builds an index
		// from the key declared so far.
		builder.addKey(ATRAI_ID);
		builder.createIndexFromPk();
		// The column order is portfolio, configuration, then calculation date. A lookup on
		// portfolio alone, or on portfolio and configuration, matches a prefix of this index.
		builder.createIndex("ATRSK_EXANTE_INDIC_INDEX1").add(PORTF_ID).add(PORTF_CONFIG_ID)
				.add(CALCUL_DATE);

		builder.createIndex("ATRSK_EXANTE_INDIC_PERF_IDX")
				.add(USER_DEFINED_GROUP_ID);

		// This ties the nullable segment link to the group link, which FieldUtils uses as its
		// fallback.
		FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);

		// Generic result code can fetch the Result role mapping from INSTANCE under AttrResult.ID,
		// without naming this class.
		INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
		// The purge entry carries the name RiskExAntePurge and a method reference to
		// PurgeRiskExAnteTreatmentType::createTreatmentMo. The reference is stored here and not
		// invoked.
		INSTANCE.registerAdditionalData(PurgeInfo.ID, new PurgeInfo("RiskExAntePurge", PurgeRiskExAnteTreatmentType::createTreatmentMo));

	}

	/**
	 * This class holds no state, and each getter returns one of the static constants or null.
	 * Callers must handle null for frequency, child portfolio, head stock, head-stock flag, class
	 * currency, vintage and sampling frequency.
	 */
	private static class Result implements AttrResult {

		@Override
		public ObjectType getObjectType() {
			return INSTANCE;
		}

		@Override
		public LongField getId() {
			return ATRAI_ID;
		}

		@Override
		public LinkField getUdSegmentField() {
			return UD_SEGMENT_ID;
		}

		@Override
		public LinkField getUserDefinedGroupField() {
			return USER_DEFINED_GROUP_ID;
		}

		@Override
		public LinkField getPortfolioField() {
			return PORTF_ID;
		}

		@Override
		public LinkField getConfigurationField() {
			return PORTF_CONFIG_ID;
		}

		@Override
		public LinkField getBenchmarkField() {
			return BENCH_ID;
		}

		@Override
		public LinkField getInstrumentField() {
			return ATINS_ID;
		}

		@Override
		public IntegerField getInstrReleaseNumberField() {
			// This returns the release number that is paired with the instrument soft link from
			// getInstrumentField.
			return ATINS_RELEASE_NUMBER;
		}

		@Override
		public DateField getCalculDateField() {
			// This is one of the three date roles, and all three point at non-null columns.
			return CALCUL_DATE;
		}

		@Override
		public DateField getBeginDateField() {
			return BEGIN_DATE;
		}

		@Override
		public DateField getEndDateField() {
			return END_DATE;
		}

		@Override
		public LinkField getFrequencyField() {
			/* no frequency field */
			return null;
		}

		@Override
		public LinkField getChildPortfolioField() {
			/* no child portfolio field */
			return null;
		}

		/**
		 * The table has no head-stock column, so this returns null like the frequency and
		 * child-portfolio roles above.
		 */
		@Override
		public LinkField getHeadStockIdField() {
			return null;
		}

		/**
		 * There is no head-stock flag column either, so this boolean role is null as well.
		 */
		@Override
		public BooleanField getIsHeadStockField() {
			return null;
		}

		/**
		 * The table has no class-currency link, so callers get null for this role.
		 */
		@Override
		public LinkField getClassCurrencyField() {
			return null;
		}

		@Override
		public LinkField getUserField() {
			// The user is a nullable soft link, so a stored row may have no user.
			return USER_ID;
		}

		@Override
		public DateField getRunningDateField() {
			// RUNNING_DATE is declared with asDateTime, unlike the other dates here, which are
			// date-only.
			return RUNNING_DATE;
		}

		@Override
		public BooleanField isVintageField() {
			/* no vintage field */
			return null;
		}
		/**
		 * Unlike the other roles, the return type is the general Field rather than a link or date
		 * type. It is still null because the table has no such column.
		 */
		@Override
		public Field getSamplingFrequencyField() {
			/* no sampling frequency field */
			return null;
		}
	}

}
