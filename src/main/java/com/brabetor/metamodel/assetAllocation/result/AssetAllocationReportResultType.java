/*
 * Declares the metamodel for asset allocation report results: an ObjectType mapped to table
 * REP_ASSET_ALLOC_RESULT whose fields are registered in source order on one static builder. The
 * static block runs after every field is assigned. It sets the single-column key and extra
 * indexes, attaches a SegmentableResult adapter and purge information to INSTANCE, and links the
 * segment field to the group field as its fallback. getLookBackDateConstraint builds a query
 * filter over the same portfolio, configuration and component-setting columns that lead the first
 * extra index.
 */
package com.brabetor.metamodel.assetAllocation.result;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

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
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.lookthrough.FundInFundParenthoodType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.SegmentableResult;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationWeightingModeType;
import com.brabetor.metamodel.typology.internaltypology.TLookThroughTypeType;
import com.brabetor.treatments.repository.assetallocation.PurgeAssetAllocationTreatmentType;
import com.brabetor.treatments.repository.purge.PurgeInfo;

import java.util.Date;
import java.util.Set;

public class AssetAllocationReportResultType {

	/**
	 * Shared by all field declarations and the static block. Its table name and documentation
	 * category place these rows under results.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetAllocationReportResult")
			.setTableName("REP_ASSET_ALLOC_RESULT")
			.asDocumentable(DocCategory.RESULTS);

	/**
	 * Taken from the builder before the fields are declared. The static block later registers
	 * additional data on this same object.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	// -- Fields

	public static final LongField ID = init(builder, "id", "ID").setNullAllowed(false).asLong();

	public static final LinkField PORTF_ID = init(builder, "portfolioId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();

	/**
	 * Configuration is mandatory, and rows created without one get the default value 1.
	 */
	public static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").setNullAllowed(false).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);

	public static final LinkField BENCH_ID = init(builder, "benchmarkId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);

	/**
	 * Soft link to a segment. The static block registers USER_DEFINED_GROUP_ID as its fallback
	 * link.
	 */
	public static final LinkField UD_SEGMENT_ID = init(builder, "segmentId", "UD_SEGMENT_ID").asSoftLink(UdSegmentType.INSTANCE);

	public static final LinkField REPORT_COMPONENT_SETTING_ID = init(builder, "reportComponentSettingId", "REPORT_COMPONENT_SETTING_ID")
			.setNullAllowed(true)
	        .asSoftLink(AssetAllocationReportComponentSettingType.INSTANCE);

	public static final LinkField USER_DEFINED_GROUP_ID = init(builder, "udGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);

	public static final LinkField INSTRUMENT_ID = init(builder, "instrumentId", "INSTRUMENT_ID")
			.setNullAllowed(true)
			.asSoftLink(ATTRInstrRefType.INSTANCE);

	/**
	 * The column name differs from the constant name. Result exposes this field as the instrument
	 * release number.
	 */
	public static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "releaseNumber", "INSTR_RELEASE_NUMBER")
			.asInteger();

	public static final DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();

	/**
	 * Both weights carry the PERCENT display format and may be null.
	 */
	public static final DoubleField PTF_WEIGHT = init(builder, "ptfWeight", "PTF_WEIGHT").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BMK_WEIGHT = init(builder, "bmkWeight", "BMK_WEIGHT").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);

	public static final DoubleField VALUATION_AMOUNT = init(builder, "valuationAmount", "VALUATION_AMOUNT").setNullAllowed(true).asDouble();

	/**
	 * Declared as a date-time, unlike the plain dates around it. Result hands it out as the
	 * running date field.
	 */
	public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	public static final LinkField USER_ID = init(builder,"userId", "USER_ID")
			.setNullAllowed(true)
			.asLink(TechUserType.INSTANCE);

	public static final BooleanField IS_LOOK_THROUGH_ACTIVATED = init(builder,"isLookThroughActivated", "IS_LOOK_THROUGH_ACTIVATED").asBoolean();

	public static final IntegerField LOOK_THROUGH_LEVEL = init(builder,"lookThroughLevel", "LOOK_THROUGH_LEVEL").asInteger();

	public static final DoubleField LOOK_THROUGH_THRESHOLD = init(builder,"lookThroughThreshold", "LOOK_THROUGH_THRESHOLD").asDouble(DoubleFormat.PERCENT);

	public static final LinkField LOOK_THROUGH_TYPE_ID = init(builder,"lookThroughTypeId", "LOOK_THROUGH_TYPE_ID")
			.setNullAllowed(true)
			.asSoftLink(TLookThroughTypeType.INSTANCE);

	public static final LinkField VALUATION_TYPE_ID = init(builder,"valuationTypeId", "VALUATION_TYPE_ID")
			.setNullAllowed(true)
			.asSoftLink(TAssetAllocationValuationTypeType.INSTANCE);

	public static final LinkField WEIGHTING_MODE_ID = init(builder,"weightingModeId", "WEIGHTING_MODE_ID")
			.setNullAllowed(true)
			.asSoftLink(TAssetAllocationWeightingModeType.INSTANCE);

	/**
	 * Long link to a fund-in-fund parenthood row. IDX2 indexes this column on its own.
	 */
	public static final LongLinkField FIF_PARENTHOOD_ID = init(builder,"fundInFundParenthoodId", "FIF_PARENTHOOD_ID")
			.setNullAllowed(true)
			.asLongLink(FundInFundParenthoodType.INSTANCE);

    public static final LinkField PARENT_PORTFOLIO_ID = init(builder, "parentPortfolioId", "PARENT_PORTFOLIO_ID")
			.setNullAllowed(true)
			.asLink(PortfolioType.INSTANCE);

    public static final BooleanField IS_FAVORITE = init(builder, "isFavorite", "IS_FAVORITE")
			.setDefaultValue(false)
			.asBoolean();

	public static final BooleanField IS_AGGREGATED_GROUP = init(builder, "isAggregatedGroup", "IS_AGGREGATED_GROUP")
			.setDefaultValue(false)
			.asBoolean();

	public static final DateField VALUATION_DATE = init(builder, "valuationDate", "VALUATION_DATE").asDate();

	public static final LinkField HOLD_TYPE_ID = init(builder, "holdingTypeId", "HOLD_TYPE_ID")
			.setNullAllowed(true)
			.asSoftLink(THoldingTypeType.INSTANCE);

	// -- Indexes --
    static {
        // ID alone forms the primary key, and the first index is derived from it once the key is
        // set.
        builder.addKey(ID);

        builder.createIndexFromPk();

        // Column order matters here. The first three columns match the two equality filters and
        // the IN filter in getLookBackDateConstraint.
        builder.createIndex("IDX1_REP_ASSET_ALLOC_RESULT")
                .add(PORTF_ID)
                .add(PORTF_CONFIG_ID)
                .add(REPORT_COMPONENT_SETTING_ID)
                .add(CALCUL_DATE)
                .add(UD_SEGMENT_ID)
                .add(USER_DEFINED_GROUP_ID);

        builder.createIndex("IDX2_REP_ASSET_ALLOC_RESULT")
                .add(FIF_PARENTHOOD_ID);

        // END_DATE has its own index. getLookBackDateConstraint applies its date bound to
        // whichever DateField the caller passes in.
        builder.createIndex("IDX3_REP_ASSET_ALLOC_RESULT")
                .add(END_DATE);

        // These registrations run after all fields are assigned, so the Result getters never
        // return an unassigned field. Purge information pairs the type name with a factory for the
        // purge treatment.
        INSTANCE.registerAdditionalData(SegmentableResult.ID, new Result());
        INSTANCE.registerAdditionalData(PurgeInfo.ID, new PurgeInfo(INSTANCE.getName(), PurgeAssetAllocationTreatmentType::createTreatmentMo));

        // Registers USER_DEFINED_GROUP_ID as the fallback link for UD_SEGMENT_ID.
        FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);
    }

	/**
	 * ANDs four conditions. For example, portfolio 12, configuration 1, settings {3, 5} and
	 * lookBackDate D match rows where PORTF_ID = 12, PORTF_CONFIG_ID = 1, the given date field is
	 * before D and the setting is 3 or 5. The date test is strict, so a row dated exactly D is
	 * left out.
	 */
	public static Constraint getLookBackDateConstraint(Date lookBackDate
			, Integer portfolioConfigId
			, Integer portfolioId
			, Set<Integer> reportComponentSettingId
			, DateField endDate) {
		return Constraints.and(
				Constraints.equal(PORTF_ID, portfolioId)
				, Constraints.equal(PORTF_CONFIG_ID, portfolioConfigId)
				, Constraints.lesserThan(endDate, lookBackDate)
				, Constraints.in(REPORT_COMPONENT_SETTING_ID, reportComponentSettingId));
	}
	
	/**
	 * Maps the roles SegmentableResult asks for onto this type's fields, so generic result
	 * handling can read portfolio, benchmark, configuration, instrument, segment, group, user and
	 * dates. It is registered on INSTANCE in the static block.
	 */
	private static class Result implements SegmentableResult {
		
		public ObjectType getObjectType() { return INSTANCE; }
		
		public LongField getId() { return AssetAllocationReportResultType.ID; }
		
		public DateField getRunningDateField() { return RUNNING_DATE; }
		
		public LinkField getUserField() { return USER_ID; }
		
		public LinkField getInstrumentField() { return INSTRUMENT_ID; }
		
		public LinkField getPortfolioField() { return PORTF_ID; }
		
		public LinkField getBenchmarkField() { return BENCH_ID; }
		
		public LinkField getConfigurationField() { return PORTF_CONFIG_ID; }
		
		public IntegerField getInstrReleaseNumberField() { return ATINS_RELEASE_NUMBER; }
		
		public LinkField getUdSegmentField() { return UD_SEGMENT_ID; }
		
		public LinkField getUserDefinedGroupField() { return USER_DEFINED_GROUP_ID; }
		
		public DateField getCalculDateField() {	return CALCUL_DATE; }
		
		/**
		 * No child portfolio or head-stock field is given for this type, so these three roles
		 * return null. PARENT_PORTFOLIO_ID is not exposed through this adapter.
		 */
		public LinkField getChildPortfolioField() { return null; }

		public LinkField getHeadStockIdField() { return null; }

		public BooleanField getIsHeadStockField() {	return null; }
	}
}
