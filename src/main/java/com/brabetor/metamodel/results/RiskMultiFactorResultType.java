/*
 * Defines the metamodel for the RISK_MULTI_FACTOR_RESULT table, which holds risk and
 * tracking-error figures per portfolio, group or segment, risk factor and instrument. Java runs
 * the static initializers from top to bottom, so every field is registered on builder before the
 * static blocks use them for the key, the indexes and the fallback link. The last static block
 * then attaches a Result adapter and purge information to INSTANCE, so generic result and purge
 * code can work with this type. The static predicates sort a stored row into a tree node kind by
 * testing its risk factor, factor type, group, segment and instrument values.
 */
package com.brabetor.metamodel.results;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;
import com.brabetor.treatments.repository.purge.PurgeInfo;
import com.brabetor.treatments.repository.risk.PurgeRiskExAnteMultiFactorTreatmentType;

public class RiskMultiFactorResultType {

	/**
	 * Every field below is declared through this builder, so a new column must be added here
	 * before any static block refers to it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskMultiFactorResult").setTableName("RISK_MULTI_FACTOR_RESULT").asDocumentable(DocCategory.RESULTS);

	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final LongField MULTI_FACTOR_ID = init(builder, "multiFactorId", "MULTI_FACTOR_ID").setNullAllowed(false).asLong();
	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(ATTRInstrRefType.INSTANCE);
	/**
	 * Together with SPECIFIC_SEGMENT_VALUE_ID, this marks a specific-spread node in
	 * isSpecificSpreadNode.
	 */
	public static final LinkField SPECIFIC_SEGMENT_ID = init(builder, "specificSegmentId", "SPECIFIC_SEGMENT_ID").setNullAllowed(true).asSoftLink(TSpecificSpreadSegmentType.INSTANCE);
	public static final IntegerField SPECIFIC_SEGMENT_VALUE_ID = init(builder, "specificSegmentValueId", "SPECIFIC_SEGMENT_VALUE_ID").setNullAllowed(true).asInteger();
	public static final LinkField RISK_FACTOR_ID = init(builder, "riskFactorId", "RISK_FACTOR_ID").setNullAllowed(true).asLink(RiskFactorType.INSTANCE);
	public static final LinkField RISK_FACTOR_TYPE_ID = init(builder, "riskFactorTypeId", "RISK_FACTOR_TYPE_ID").setNullAllowed(true).asSoftLink(TRiskFactorTypeType.INSTANCE);
	/**
	 * Fields with no setNullAllowed call keep whatever nullability the builder uses by default.
	 */
	public static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
	public static final LinkField PORTF_ID = init(builder, "atptfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * A row saved without a configuration gets 1, so this column is never empty in the unique
	 * index.
	 */
	public static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").setNullAllowed(false).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
	public static final LinkField BENCH_ID = init(builder, "benchId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
	public static final LinkField UD_SEGMENT_ID = init(builder, "udSegmentId", "UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
	public static final LinkField USER_DEFINED_GROUP_ID = init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);
	public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final LinkField SAMPLING_FREQUENCY_ID = init(builder, "samplingFrequencyId", "SAMPLING_FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();
	public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
	/**
	 * All measure columns are doubles shown in percent format.
	 */
	public static final DoubleField LOADINGS = init(builder, "loadings", "LOADINGS").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PORTFOLIO_EXPOSURE = init(builder, "portfolioExposure", "PORTFOLIO_EXPOSURE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCHMARK_EXPOSURE = init(builder, "benchmarkExposure", "BENCHMARK_EXPOSURE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField VAR_CONTRIB = init(builder, "varContrib", "VAR_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField COV_CONTRIB = init(builder, "covContrib", "COV_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField TOTAL_TE = init(builder, "totalTe", "TOTAL_TE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField ANNUALISED_TE = init(builder, "annualisedTe", "ANNUALISED_TE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField RISK_STRUCTURE = init(builder, "riskStructure", "RISK_STRUCTURE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField CONTRIB_TE = init(builder, "contribTe", "CONTRIB_TE").asDouble(DoubleFormat.PERCENT);
	public static final LinkField USER_ID = init(builder, "userId", "USER_ID").setNullAllowed(true).asSoftLink(TechUserType.INSTANCE);
	/**
	 * Uses asDateTime, unlike the other dates, so the time of the run is kept as well as the day.
	 */
	public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	static {
		builder.addKey(MULTI_FACTOR_ID);
		builder.createIndexFromPk();
		
		// No two rows may share all eleven of these columns. BENCH_ID, the frequencies, the begin
		// and end dates, USER_ID and RUNNING_DATE are not part of it, so a second result that
		// differs only in those columns would clash with the first.
		builder.createIndexUnique("RISK_MULTI_FACTOR_IDX1")
			.add(INSTR_ID)
			.add(SPECIFIC_SEGMENT_ID)
			.add(SPECIFIC_SEGMENT_VALUE_ID)
			.add(PORTF_CONFIG_ID)
			.add(CALCUL_DATE)
			.add(ATINS_RELEASE_NUMBER)
			.add(USER_DEFINED_GROUP_ID)
			.add(UD_SEGMENT_ID)
			.add(PORTF_ID)
			.add(RISK_FACTOR_ID)
			.add(RISK_FACTOR_TYPE_ID);
		
		// Separate non-unique index so rows can be looked up by group alone.
		builder.createIndex("RISK_MULTI_FACTOR_IDX2").add(USER_DEFINED_GROUP_ID);
	}
	
	/**
	 * Registers UD_SEGMENT_ID as a link falling back on USER_DEFINED_GROUP_ID.
	 */
	static {
		FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);
	}
	
	// Result and purge registration
	static {
		// Lookups of AttrResult.ID on this type return the Result adapter, and lookups of
		// PurgeInfo.ID return a purge named RiskExAnteMultiFactorPurge that builds its treatment
		// through the given factory.
		INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
		INSTANCE.registerAdditionalData(PurgeInfo.ID, new PurgeInfo("RiskExAnteMultiFactorPurge", PurgeRiskExAnteMultiFactorTreatmentType::createTreatmentMo));
	}
	
	/**
	 * Integer.valueOf(...).equals returns false when the stored value is null, so a missing factor
	 * type never matches. For example, type 5 with segment 3 and a null segment value is not a
	 * node.
	 */
	public static boolean isSpecificSpreadNode(ManagedObject resultMo) {
		return Integer.valueOf(5).equals(resultMo.get(RISK_FACTOR_TYPE_ID))
				&& resultMo.get(SPECIFIC_SEGMENT_ID) != null
				&& resultMo.get(SPECIFIC_SEGMENT_VALUE_ID) != null;
	}

	public static boolean isSystematicRoot(ManagedObject resultMo) {
		return Integer.valueOf(0).equals(resultMo.get(RISK_FACTOR_ID));
	}

	/**
	 * Unlike isSpecificSpreadNode, this does not look at the segment columns, so only the factor
	 * and the factor type decide.
	 */
	public static boolean isSpecificSpreadRoot(ManagedObject resultMo) {
		return Integer.valueOf(-6).equals(resultMo.get(RISK_FACTOR_ID))
				&& Integer.valueOf(5).equals(resultMo.get(RISK_FACTOR_TYPE_ID));
	}

	/**
	 * A root row and a group row share factor -1000 and have no instrument. A root also needs
	 * factor type -1 and an equal group and segment. For example, group 7 with segment 7 is a
	 * root, while group 7 with segment 12 is a group.
	 */
	public static boolean isRoot(ManagedObject resultMo) {
		return Integer.valueOf(-1000).equals(resultMo.get(RISK_FACTOR_ID))
			&& Integer.valueOf(-1).equals(resultMo.get(RISK_FACTOR_TYPE_ID))
			&& Utils.equals(resultMo.get(USER_DEFINED_GROUP_ID), resultMo.get(UD_SEGMENT_ID))
			&& resultMo.get(INSTR_ID) == null;
	}

	/**
	 * The negated comparison makes isGroup and isRoot exclusive, and the factor type is not
	 * checked here.
	 */
	public static boolean isGroup(ManagedObject resultMo) {
		return Integer.valueOf(-1000).equals(resultMo.get(RISK_FACTOR_ID))
			&& !Utils.equals(resultMo.get(USER_DEFINED_GROUP_ID), resultMo.get(UD_SEGMENT_ID))
			&& resultMo.get(INSTR_ID) == null;
	}

	/**
	 * Any row with an instrument counts as an instrument result, whatever its risk factor columns
	 * hold.
	 */
	public static boolean isInstrumentResult(ManagedObject resultMo) {
		return resultMo.get(INSTR_ID) != null;
	}

	/**
	 * Stateless adapter that maps each AttrResult accessor to a column of this type. An accessor
	 * that returns null tells callers this table has no such column, so callers must handle null.
	 */
	private static class Result implements AttrResult {

		@Override
		public ObjectType getObjectType() {
			return INSTANCE;
		}

		@Override
		public LongField getId() {
			return MULTI_FACTOR_ID;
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
			return INSTR_ID;
		}

		@Override
		public IntegerField getInstrReleaseNumberField() {
			return ATINS_RELEASE_NUMBER;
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
		public DateField getCalculDateField() {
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
			return FREQUENCY_ID;
		}
		
		@Override 
		public LinkField getChildPortfolioField() {
			return null;
		}
		
		@Override
		public BooleanField getIsHeadStockField() {
			return null;
		}

		@Override
		public LinkField getHeadStockIdField() {
			return null;
		}
		
		@Override
		public LinkField getClassCurrencyField() {
			return null;
		}
		
		/**
		 * Declared as Field rather than LinkField, although the value returned is a LinkField.
		 */
		@Override
		public Field getSamplingFrequencyField() {
			return SAMPLING_FREQUENCY_ID;
		}

		@Override
		public LinkField getUserField() {
			return USER_ID;
		}

		@Override
		public DateField getRunningDateField() {
			return RUNNING_DATE;
		}

		@Override
		public BooleanField isVintageField() {
			return null;
		}
	}
	
}
