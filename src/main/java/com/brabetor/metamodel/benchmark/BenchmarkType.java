/*
 * Declares the "Benchmark" object type on table BENCHMARK through one static builder: each field
 * constant is registered on that builder as it is initialized, and the static block then adds the
 * key, stringifiers, indexes and extra metadata that other modules read from INSTANCE. Two
 * pseudo-benchmarks with the negative ids -1 and -2 are created after the block and handed to the
 * same builder. The naming stringifier and getBenchNameOrAggregated give those ids special labels
 * instead of the stored name. getBenchCurrency picks which currency to use for a benchmark record.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.favorites.PostQueryFilter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TBalanceTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TValuationModeType;
import com.brabetor.metamodel.typology.internaltypology.TBenchmarkTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;
import com.brabetor.model.constraints.ReadOnlyFactory;

public class BenchmarkType {

	/**
	 * Every field initializer below reads this builder, so it must stay the first declaration in
	 * the class.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Benchmark").setTableName("BENCHMARK").asDocumentable(DocCategory.BENCHMARK);

	/**
	 * This is taken from the builder before any field exists; the fields and the static block keep
	 * adding to the type only through builder.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField		BENCH_ID					= FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(false).asInteger();								// key
	public static final StringField			BENCH_NAME					= FieldFactory.init(builder, "benchName", "BENCH_NAME").setNullAllowed(false).asString(120);							// default naming field
	/**
	 * Uniqueness is declared here, but the lookup index IDX_BENCHMARK_CODE is created separately
	 * in the static block.
	 */
	public static final StringField			BENCH_CODE					= FieldFactory.init(builder, "benchCode", "BENCH_CODE").setAsUnique().asString(120);				            		// default code field
	public static final DateField			BENCH_CREATION_DATE			= FieldFactory.init(builder, "benchCreationDate", "BENCH_CREATION_DATE").setAuditable(true).asDate();
	public static final DateField			CLOSING_DATE				= FieldFactory.init(builder, "closingDate", "BENCH_CLOSING_DATE").asDate();			    
	public static final LinkField			CREATION_USER_ID			= FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE);
	public static final LinkField			MODIF_USER_ID				= FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").asLink(TechUserType.INSTANCE);
	/**
	 * This is a soft link, unlike the plain asLink fields around it, and null is allowed, so a
	 * benchmark may have no portfolio.
	 */
	public static final LinkField			PORTFOLIO_ID				= FieldFactory.init(builder, "portfolioId", "PORTF_ID").setNullAllowed(true).asSoftLink(PortfolioType.INSTANCE);
	public static final LinkField			FREQUENCY_ID				= FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
	public static final LinkField			CURRENCY_ID				    = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
	/**
	 * getBenchCurrency reads this field, and a defined value here takes precedence over
	 * CURRENCY_ID.
	 */
	public static final LinkField			CURRENCY_VALUATION_POINT_ID	= FieldFactory.init(builder, "currencyValuationPointId", "CURRENCY_VALUATION_POINT_ID").asLink(TCurrencyType.INSTANCE);
	public static final LinkField			BALANCE_TYPE_ID				= FieldFactory.init(builder, "balanceTypeId", "BALANCE_TYPE_ID").setNullAllowed(true).asLink(TBalanceTypeType.INSTANCE);
	public static final LinkField			VALUATION_MODE_ID			= FieldFactory.init(builder, "valuationModeId", "VALUATION_MODE_ID").setNullAllowed(true).asLink(TValuationModeType.INSTANCE);
	public static final LinkField			TECH_ENTITY_ID 			    = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);
	public static final DateField			FREE_DATE_1					= FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
	public static final DateField			FREE_DATE_2					= FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
	public static final DateField			FREE_DATE_3					= FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
	public static final StringField			FREE_CARAC_1				= FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
	public static final StringField			FREE_CARAC_2				= FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
	public static final StringField			FREE_CARAC_3				= FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
	public static final StringField			FREE_CARAC_4				= FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
	public static final StringField			FREE_CARAC_5				= FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString();
	public static final DoubleField			FREE_NUM_1					= FieldFactory.init(builder, "freeNum1", "FREE_NUM_1").asDouble();
	public static final DoubleField			FREE_NUM_2					= FieldFactory.init(builder, "freeNum2", "FREE_NUM_2").asDouble();
	public static final DoubleField			FREE_NUM_3					= FieldFactory.init(builder, "freeNum3", "FREE_NUM_3").asDouble();
	/**
	 * Never null: a new record that leaves it unset gets false.
	 */
	public static final BooleanField		LOAD_INTERNAL_PERF			= FieldFactory.init(builder, "loadInternalPerf", "LOAD_INTERNAL_PERF").setNullAllowed(false).setDefaultValue(false).asBoolean();
	public static final DateField			LOAD_INTERNAL_PERF_END_DATE	= FieldFactory.init(builder, "loadInternalPerfEndDate", "LOAD_INTERNAL_PERF_END_DATE").setNullAllowed(true).setDefaultValue(null).asDate();
	
	public static final StringField			SHORT_NAME					= FieldFactory.init(builder, "shortName", "SHORT_NAME").asString(80);
	public static final StringField			LONG_NAME					= FieldFactory.init(builder, "longName", "LONG_NAME").asString(255);
	public static final StringField			REPORTING_NAME				= FieldFactory.init(builder, "reportingName", "REPORTING_NAME").asString(255);
	public static final StringField			NOTE						= FieldFactory.init(builder, "note", "NOTE").asText();
	public static final DateField			CREATION_DATE				= FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
	/**
	 * Marked not auditable, the opposite of BENCH_CREATION_DATE.
	 */
	public static final DateField           MODIF_DATE                  = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
	public static final LinkField			CALC_SETTING_ID				= FieldFactory.init(builder, "calcSettingId", "CALC_SETTING_ID").setNullAllowed(true).asLink(CalcSettingType.INSTANCE);
	/**
	 * Required, with default 0 so that records created without a type still satisfy the not-null
	 * rule.
	 */
	public static final LinkField			BENCHMARK_TYPE				= FieldFactory.init(builder, "benchmarkType", "BENCHMARK_TYPE").setNullAllowed(false).setDefaultValue(0)
	        .asSoftLink(TBenchmarkTypeType.INSTANCE);
	
	public static final StringField			FDS_GUID					= FieldFactory.init(builder, "fdsGuid", "FDS_GUID").setNullAllowed(true).asString(40);
	public static final StringField			FDS_FULL_PATH				= FieldFactory.init(builder, "fdsFullPath", "FDS_FULL_PATH").setNullAllowed(true).asString(512);
	
	static {
		// Static initializers run in textual order, so this block runs after every field above but
		// before ALL_BENCHMARKS_ID, EQA_BLANK_BENCHMARK_ID and the two MoBenchmarkType constants.
		// Those are boxed objects, not compile-time constants, so code executed directly in this
		// block would see them as null.
		builder.addKey(BENCH_ID);
		TypeStringifiers.setCodeField(builder, BENCH_CODE);
		// The stringifier body reads the later constants only when it is called, after class
		// initialization has finished. For example, id -2 yields MO_EQA_BLANK's name " ", id -1
		// yields the all-benchmarks name for the set's current locale, and any other id yields the
		// stored BENCH_NAME.
		TypeStringifiers.setNamingField(builder, BENCH_NAME, new MoStringifier() {

			@Override
			public String toString(ManagedObject benchMo, ReadOnlyMoSet moSet) {
				// A null record gives an empty label rather than an exception.
				if (benchMo == null) {
					return "";
				}
				// The constant is on the left, so a record whose id is null falls through to
				// BENCH_NAME instead of throwing.
				if (EQA_BLANK_BENCHMARK_ID.equals(benchMo.get(BENCH_ID))) {
					return MO_EQA_BLANK.getName();
				} else if (ALL_BENCHMARKS_ID.equals(benchMo.get(BENCH_ID))) {
					return ModelStringifier.getAllBenchmarksName(moSet.getCurrentLocale());
				} else {
					return benchMo.get(BENCH_NAME);
				}
			}
		});
		// The currency link is rendered as its ISO code, while the valuation-point link on the
		// next line uses the general currency stringifier.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(CURRENCY_VALUATION_POINT_ID, new MoLinkStringifier(CURRENCY_VALUATION_POINT_ID, new CurrencyStringifier()));

		// create indexes
		builder.createIndexFromPk();
		// Code lookups get their own index beside the primary-key one.
		builder.createIndex("IDX_BENCHMARK_CODE").add(BENCH_CODE);

		// Associates the code field with the LOCK_CODE_EDITION right under the
		// user-right-on-code-field key.
		BENCH_CODE.registerAdditionalData(TechUnitRightType.MoTechUnitRight.USER_RIGHT_ON_CODE_FIELD, TechUnitRightType.LOCK_CODE_EDITION);

		// Audit entries for this type are linked through BENCH_ID.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(BENCH_ID));

		// Tells user-tracking code which link fields hold the creating user and the modifying
		// user.
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);

		// Post-query read-only filtering for this type uses a ReadOnlyFactory built for INSTANCE.
		INSTANCE.registerAdditionalData(PostQueryFilter.FILTER_READ_ONLY, new ReadOnlyFactory(INSTANCE));
		INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo() {

			@Override
			public String getTableName() {
				// Read at call time from the built type, so this reports whatever table name was
				// set on the builder ("BENCHMARK").
				return builder.getObjectType().getTableName();
			}

			@Override
			public Field<Integer> getEntityId1Field() {
				// The workflow dependency identifies a benchmark by its id alone.
				return BENCH_ID;
			}
		});
	}

	/**
	 * These are reserved negative ids, and both name lookups compare against them with equals.
	 */
	public static final Integer		ALL_BENCHMARKS_ID		= -1;
	public static final Integer		EQA_BLANK_BENCHMARK_ID	= -2;

	/**
	 * Despite its name, this object carries id -1, so the naming stringifier shows the
	 * all-benchmarks label instead of its stored "-" name.
	 */
	public static final MoBenchmarkType	MO_UNDEFINED		= new MoBenchmarkType(ALL_BENCHMARKS_ID, "-", "-");
	/**
	 * Its name is a single space, and both name lookups return that for id -2.
	 */
	public static final MoBenchmarkType	MO_EQA_BLANK		= new MoBenchmarkType(EQA_BLANK_BENCHMARK_ID, " ", " ");

	public static class MoBenchmarkType extends WritableManagedObject {

		/**
		 * Fills the key, name and code, then registers the object with the type's shared builder.
		 */
		public MoBenchmarkType(Integer id, String code, String name) {
			super(INSTANCE);
			set(BENCH_ID, id);
			set(BENCH_NAME, name);
			set(BENCH_CODE, code);
			builder.add(this);
		}

		public String getName() {
			return get(BENCH_NAME);
		}

	}

	/**
	 * The valuation-point currency wins when defined; otherwise CURRENCY_ID is returned, even if
	 * it is undefined too. For example, with CURRENCY_ID linked and the valuation point empty, the
	 * result is CURRENCY_ID's currency.
	 */
	public static Currency getBenchCurrency(ManagedObject benchMo) {
		Currency currency = Currency.create(benchMo, CURRENCY_ID);
		Currency currencyValuationPoint = Currency.create(benchMo, CURRENCY_VALUATION_POINT_ID);

		return currencyValuationPoint.isUndefined() ? currency : currencyValuationPoint;
	}

	/**
	 * Follows the same branches as the naming stringifier, except that id -1 returns the
	 * "gips.benchmark.aggregated" resource string rather than the locale-based all-benchmarks
	 * name; a null record gives "".
	 */
	public static String getBenchNameOrAggregated(ManagedObject benchMo) {
		if (benchMo == null) {
			return "";
		}
		if (EQA_BLANK_BENCHMARK_ID.equals(benchMo.get(BenchmarkType.BENCH_ID))) {
			return MO_EQA_BLANK.getName();
		} else if (ALL_BENCHMARKS_ID.equals(benchMo.get(BenchmarkType.BENCH_ID))) {
			return ATRResource.getString("gips.benchmark.aggregated");
		} else {
			return benchMo.get(BenchmarkType.BENCH_NAME);
		}
	}
}
