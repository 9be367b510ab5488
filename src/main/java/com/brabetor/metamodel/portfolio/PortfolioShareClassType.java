/*
 * Declares the metamodel for portfolio share class records kept in table PORTF_SHARE. A single
 * private builder collects every field definition, the object type INSTANCE, and the public field
 * constants through which other code reads and writes these managed objects. Java initialises the
 * static fields in textual order through that builder. The static block then adds the key,
 * indexes, display and filter hooks, audit and workflow metadata, and finally two fixed rows with
 * ids -1 and -500. Static helpers work out a share's effective currency and test its GIPS and LOM
 * flags, and RiskFreeRateFilter limits which composite indexes the risk-free rate link accepts.
 */
package com.brabetor.metamodel.portfolio;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.filter.LinkFieldFilters.register;
import static com.brabetor.core.mo.utils.stringifier.FieldStringifiers.registerStringifier;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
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
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TGuiseCategoryType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TShareCategoryType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TSubscriberTypeType;
import com.brabetor.metamodel.typology.TSubscriptionModeType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyInfo;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PortfolioShareClassType {
    /**
     * Every field constant below passes this builder to init, so the builder must be declared
     * before any of them; moving it lower would leave it null when those initialisers run.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioShareClass")
            .setTableName("PORTF_SHARE").asDocumentable(DocCategory.PORTFOLIO);
    /**
     * INSTANCE is taken from the builder before any field is declared, so the links that point
     * back to this type, such as A_SHARE_ID, see a non-null object type.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Primary key column, non-null; the static block registers it as the key and builds the
     * primary-key index from it.
     */
    public static final IntegerField PORTF_SHARE_ID = init(builder, "portfShareId", "PORTF_SHARE_ID")
            .setNullAllowed(false).asInteger();

    /**
     * Parent portfolio link; it leads both secondary indexes and is the only target link declared
     * for workflow association dependencies.
     */
    public static final LinkField PORTF_ID = init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField SHARE_TYPE_ID = init(builder, "shareTypeId", "SHARES_TYPE_ID").asLink(TSharesTypeType.INSTANCE);
    public static final LinkField SHARE_CLASS_ID = init(builder, "shareClassId", "SHARE_CLASS_ID").asLink(TShareClassType.INSTANCE);
    public static final LinkField SHARE_CATEGORY_ID = init(builder, "shareCategoryId", "SHARE_CATEGORY_ID").asLink(TShareCategoryType.INSTANCE);
    public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField CURRENCY_VALUATION_POINT_ID = init(builder, "currencyValuationPointId", "CURRENCY_VALUATION_POINT_ID").asLink(TCurrencyType.INSTANCE);

    /**
     * The share code is marked unique and also gets its own index IDX_PSH_CODE; the static block
     * uses it as the code field and locks its editing behind a user right.
     */
    public static final StringField PSH_CODE = init(builder, "pshCode", "PSH_CODE").setAsUnique().asString(120);
    public static final StringField NAME = init(builder, "name", "PSH_NAME").asString(255);
    public static final StringField PSH_ISIN_CODE = init(builder, "pshIsinCode", "PSH_ISIN_CODE").asString(20);

    /**
     * Non-null flag defaulting to false; isGipsShare reads the sibling IS_GIPS flag declared next.
     */
    public static final BooleanField IS_DEFAULT = init(builder, "isDefault", "IS_DEFAULT")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField IS_GIPS = init(builder, "isGips", "IS_GIPS")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    public static final DoubleField MANAG_FEES = init(builder, "managFees", "PSH_MANAG_FEE").asDouble();

    /**
     * Optional
     */
	public static final LinkField DISTR_FREQUENCY_ID = init(builder, "distrFrequencyId", "DISTR_FREQ_ID")
			.setNullAllowed(true).asLink(TFrequencyType.INSTANCE);

    public static final DoubleField PERF_FEES = init(builder, "perfFees", "PSH_PERF_FEES").asDouble();

	public static final LinkField REDEMPTION_MODE_ID = init(builder, "redemptionModeId", "REDEMPTION_MODE_ID")
			.setNullAllowed(true).asLink(TSubscriptionModeType.INSTANCE);

	public static final LinkField SUBSCRIPTION_MODE_ID = init(builder, "subscriptionModeId", "SUBSCRIPTION_MODE_ID")
			.setNullAllowed(true).asLink(TSubscriptionModeType.INSTANCE);

	public static final LinkField INSTRUMENT_ID = init(builder, "instrId", "INSTR_ID")
			.setNullAllowed(true).asLink(InstrumentType.INSTANCE);

    /** Optional */
	public static final LinkField BENCHMARK_ID = init(builder, "benchId", "BENCH_ID")
			.setNullAllowed(true).asSoftLink(BenchmarkType.INSTANCE);

	public static final DateField PSH_CREATION_DATE = init(builder, "pshCreationDate", "PSH_CREATION_DATE").asDate();

    public static final IntegerField REDEMPTION_TIME_LIMIT = init(builder,"redemptionTimeLimit", "PSH_RED_TIME_LIMIT").asInteger();

    public static final LinkField FRAGMENTATION_RATIO_ID = init(builder, "fragmentationRatioId", "FRAGMENTATION_RATIO_ID")
			.setNullAllowed(true).asLink(TFragmentationRatioType.INSTANCE);

    public static final DateField PSH_REF_NAV_DATE = init(builder, "pshRefNavDate", "PSH_REF_NAV_DATE").asDate();
    public static final DateField PSH_CLOSING_DATE = init(builder, "pshClosingDate", "PSH_CLOSING_DATE").asDate();

    public static final DoubleField PSH_MANAG_FEE_MAX = init(builder, "pshManagFeeMax", "PSH_MANAG_FEE_MAX").asDouble();
    /**
     * Several fee and rate fields use DoubleFormat.PERCENT while others, such as MANAG_FEES and
     * PSH_MANAG_FEE_MAX, use the plain double format, so the display format differs between fields
     * that look alike.
     */
    public static final DoubleField PSH_RED_FEE_MAX = init(builder, "pshRedFeeMax",  "PSH_RED_FEE_MAX").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PSH_SUBSEQUENT_SUB_QTY = init(builder, "pshSubsequentSubQty", "PSH_SUBSEQUENT_SUB_QTY").asDouble();
    public static final BooleanField PSH_ISTECHNICAL_YN = init(builder, "pshIstechnicalYn", "PSH_ISTECHNICAL_YN").<Boolean>asBoolean();

    public static final DoubleField SUBSCRIPTION_FEE_RATE = init(builder, "subscriptionFee", "PSH_SUB_COM_MAX").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PSH_REF_NAV = init(builder, "pshRefNav", "PSH_REF_NAV").asDouble();
    public static final DoubleField PSH_MIN_SUB_AMOUNT = init(builder, "pshMinSubAmount", "PSH_MIN_SUB_AMOUNT").asDouble();
    public static final StringField PSH_SUB_TIME_LIMIT = init(builder, "pshSubTimeLimit", "PSH_SUB_TIME_LIMIT").asString(40);
    public static final DateField PSH_INITIAL_NAV_DATE = init(builder, "pshInitialNavDate", "PSH_INITIAL_NAV_DATE").asDate();
    public static final DoubleField PSH_MIN_SUB_QTY = init(builder, "pshMinSubQty", "PSH_MIN_SUB_QTY").asDouble();
    public static final DoubleField REDEMPTION_FEE_RATE = init(builder, "redemptionFee", "PSH_RED_COM_MAX").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PSH_SUB_FEE_MAX = init(builder, "pshSubFeeMax", "PSH_SUB_FEE_MAX").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PSH_INITIAL_NAV = init(builder, "pshInitialNav", "PSH_INITIAL_NAV").asDouble();
    public static final DoubleField PSH_TER = init(builder, "pshTer", "PSH_TER").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PSH_COMMISSION_FEES = init(builder, "pshCommissionFees", "PSH_COMMISSION_FEES").asDouble();
    public static final DoubleField PSH_SUBSEQUENT_SUB_AMOUNT = init(builder, "pshSubsequentSubAmount", "PSH_SUBSEQUENT_SUB_AMOUNT").asDouble();

    /**
     * Creation date is non-null and built as a creation date, while MODIF_DATE and MODIF_USER_ID
     * below are excluded from auditing; the two user links are also registered on INSTANCE under
     * the creation and modification user keys.
     */
    public static final DateField CREATION_DATE = init(builder, "creationDate", "REC_CREATION_DATE").setNullAllowed(false).asCreationDate();
    public static final DateField MODIF_DATE = init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
    public static final LinkField CREATION_USER_ID = init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE);
    public static final LinkField MODIF_USER_ID = init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);

    /**
     * Non-null flag that defaults to true, unlike the other boolean flags in this type, which
     * default to false.
     */
    public static final BooleanField IS_ALIVE = init(builder, "isAlive", "IS_ALIVE").setNullAllowed(false).setDefaultValue(Boolean.TRUE).<Boolean>asBoolean();

    public static final LinkField GUISE_CATEGORY_ID = init(builder, "guiseCategoryId", "GUISE_CATEGORY_ID").asLink(TGuiseCategoryType.INSTANCE);

	/**
	 * Nullable link to a composite index; the static block narrows acceptable targets with
	 * RiskFreeRateFilter.
	 */
	public static final LinkField RISK_FREE_RATE_ID = init(builder, "riskFreeRateId", "RISK_FREE_RATE_ID")
			.setNullAllowed(true)
			.asLink(CompositeIndexType.INSTANCE);

	public static final DoubleField MAR_LEVEL = init(builder, "marLevel", "MAR_LEVEL").asDouble(DoubleFormat.PERCENT);

    public static final DateField FREE_DATE_1 = init(builder, "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = init(builder, "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = init(builder, "freeDate3", "FREE_DATE_3").asDate();
    public static final DateField FREE_DATE_4 = init(builder, "freeDate4", "FREE_DATE_4").asDate();
    public static final DateField FREE_DATE_5 = init(builder, "freeDate5", "FREE_DATE_5").asDate();
    public static final StringField FREE_CARAC_1 = init(builder, "freeCarac1", "FREE_CARAC_1").asString(255);
    public static final StringField FREE_CARAC_2 = init(builder, "freeCarac2", "FREE_CARAC_2").asString(255);
    public static final StringField FREE_CARAC_3 = init(builder, "freeCarac3", "FREE_CARAC_3").asString(255);
    public static final StringField FREE_CARAC_4 = init(builder, "freeCarac4", "FREE_CARAC_4").asString(255);
    public static final StringField FREE_CARAC_5 = init(builder, "freeCarac5", "FREE_CARAC_5").asString(255);
    public static final DoubleField FREE_VALUE_1 = init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
    public static final DoubleField FREE_VALUE_2 = init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
    public static final DoubleField FREE_VALUE_3 = init(builder, "freeValue3", "FREE_VALUE_3").asDouble();

	public static final LinkField SUBSCRIBER_TYPE_ID = init(builder, "subscriberTypeId", "SUBSCRIBER_TYPE_ID")
            .setNullAllowed(true)
    		.asLink(TSubscriberTypeType.INSTANCE);

    /**
     * PROXY_TYPE_ID and the plain integer PROXY_ID that follows form a pair: the type link names
     * an entity type, and the id is stored without a declared link target.
     */
    public static final LinkField PROXY_TYPE_ID = init(builder, "proxyTypeId", "PROXY_TYPE_ID")
            .setNullAllowed(true)
            .asLink(TEntityTypeType.INSTANCE);

    public static final LinkField BACK_END_LOAD_ID = init(builder, "backEndLoadId", "BACK_END_LOAD_ID")
            .setNullAllowed(true)
            .asLink(BackEndLoadType.INSTANCE);

    public static final IntegerField PROXY_ID = init(builder, "proxyId", "PROXY_ID")
            .setNullAllowed(true)
            .asInteger();

    public static final DateField ADJUSTMENT_REQUIRED_DATE = init(builder, "adjustmentRequiredDate", "ADJUSTMENT_REQUIRED_DATE").asDate();

	public static final LinkField PREFERRED_SOURCE_ID = init(builder, "preferredSourceId", "PREFERRED_SOURCE_ID")
			.asLink(TSourceHoldingType.INSTANCE);

	public static final LinkField VALUATION_TYPE_ID = init(builder, "valuationTypeId", "VALUATION_TYPE_ID")
			.setNullAllowed(true)
			.asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);

	public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID")
			.setNullAllowed(true)
			.asLink(TFrequencyType.INSTANCE);

	public static final LinkField CALENDAR_ID = init(builder, "calendarId", "CALENDAR_ID")
			.setNullAllowed(true)
			.asLink(CalendarType.INSTANCE);

	/**
	 * When this soft link holds the id of TPShareType.MO_PORTFOLIO_SHARE, getPShareCurrency
	 * prefers CURRENCY_VALUATION_POINT_ID over CURRENCY_ID.
	 */
	public static final LinkField P_SHARE_TYPE_ID = init(builder, "pShareType", "P_SHARE_TYPE_ID")
			.setNullAllowed(true)
			.asSoftLink(TPShareType.INSTANCE);

	/**
	 * Self-link to another share class of this same type; it compiles and resolves because
	 * INSTANCE was assigned earlier in the class body.
	 */
	public static final LinkField A_SHARE_ID = init(builder, "aShareId", "A_SHARE_ID")
			.setNullAllowed(true)
			.asLink(PortfolioShareClassType.INSTANCE);

	public static final BooleanField IS_LOM = init(builder, "isLom", "IS_LOM")
			.setNullAllowed(false).setDefaultValue(Boolean.FALSE)
			.asBoolean();

	public static final StringField NOTE = init(builder, "note", "NOTE").asText();

	public static final DoubleField MINIMUM_INVESTMENT_AMOUNT = init(builder, "minimumInvestmentAmount", "MINIMUM_INVESTMENT_AMOUNT").asDouble();

	public static final IntegerField B_TO_A_THRESHOLD = init(builder, "bToAThreshold", "B_TO_A_THRESHOLD").asInteger();

	/**
	 * The FUA reference is a type plus id pair: the static block restricts the allowed type ids
	 * and stringifies FUA_REFERENCE_ID using both fields together.
	 */
	public static final LinkField FUA_REFERENCE_TYPE_ID = init(builder, "fuaReferenceTypeId", "FUA_REFERENCE_TYPE_ID")
			.setNullAllowed(true)
			.asLink(TEntityTypeType.INSTANCE);

	public static final IntegerField FUA_REFERENCE_ID = init(builder, "fuaReferenceId", "FUA_REFERENCE_ID")
			.setNullAllowed(true)
			.asInteger();

	public static final LinkField FUA_SOURCE_HOLDING_ID = init(builder, "fuaSourceHoldingId", "FUA_SOURCE_HOLDING_ID")
			.setNullAllowed(true)
			.asLink(TSourceHoldingType.INSTANCE);

	public static final DateField LKF_CUT_OFF_DATE = init(builder, "lkfCutOffDate", "LKF_CUT_OFF_DATE").asDate();

	public static final BooleanField IS_HEDGED = init(builder, "isHedged", "IS_HEDGED")
			.setNullAllowed(false).setDefaultValue(Boolean.FALSE)
			.asBoolean();

	/**
	 * Defaults to 0.99 when no value is given; this is the only double field here with a default.
	 */
	public static final DoubleField TDRV_FACTOR = init(builder, "tdrvFactor", "TDRV_FACTOR").setDefaultValue(0.99).asDouble();

	static {
        // The key and the index built from it rely on PORTF_SHARE_ID having been declared above,
        // which textual order guarantees inside this static block.
        builder.addKey(PORTF_SHARE_ID);
        builder.createIndexFromPk();
		builder.createIndex("IDX_PSH_PORTF").add(PORTF_ID);
        // Composite index columns in order: portfolio, share class, share type, currency; because
        // the portfolio id leads, lookups by portfolio alone can also use its prefix.
        builder.createIndex("IDX_PSH_PORTFSHARE")
                .add(PORTF_ID)
                .add(SHARE_CLASS_ID)
                .add(SHARE_TYPE_ID)
                .add(CURRENCY_ID);
        builder.createIndex("IDX_PSH_CODE").add(PSH_CODE);
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, PSH_CODE);
        // Currency links get link stringifiers: CURRENCY_ID renders through the ISO code
        // stringifier and the valuation point currency through the general currency stringifier.
        registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        registerStringifier(CURRENCY_VALUATION_POINT_ID, new MoLinkStringifier(CURRENCY_VALUATION_POINT_ID, new CurrencyStringifier()));
        register(RISK_FREE_RATE_ID, new RiskFreeRateFilter());
		// FREQUENCY_ID reuses the frequency filter defined on the portfolio type, while
		// DISTR_FREQUENCY_ID, which links to the same frequency type, gets no filter here.
		register(FREQUENCY_ID, new PortfolioType.OnlyFrequenciesFilter());
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
        PSH_CODE.registerAdditionalData(TechUnitRightType.MoTechUnitRight.USER_RIGHT_ON_CODE_FIELD, TechUnitRightType.LOCK_CODE_EDITION);

		// only these entity type ids may be chosen as FUA reference type
		register(FUA_REFERENCE_TYPE_ID, new MoFilter(){
			// The filter accepts an entity type only if its TEntityTypeType.ID equals one of these
			// six values, using List.contains with Integer equality. A type with id 30 passes, one
			// with id 5 is rejected, and a null id is rejected because the list holds no null.
			private final List<Integer> authorized_REFERENCE_ENTITY_TYPE = Arrays.asList(-1, 2, 4, 30, 84, 32);

			public boolean accept(ManagedObject mo){
				return authorized_REFERENCE_ENTITY_TYPE.contains(mo.get(TEntityTypeType.ID));
			}
		});
		registerStringifier(FUA_REFERENCE_ID,
				new EntityStringifierUtils.RefEntityStringifier(FUA_REFERENCE_TYPE_ID, FUA_REFERENCE_ID));

        // The workflow entity dependency reports this type's table name, read back from the
        // builder's object type, with PORTF_SHARE_ID as the entity id field.
        INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo() {
            @Override
            public String getTableName() {
                return builder.getObjectType().getTableName();
            }

            @Override
			public Field<Integer> getEntityId1Field() {
                return PORTF_SHARE_ID;
            }
        });

		// The workflow association dependency maps the portfolio table name to a one-element list
		// holding PORTF_ID. A fresh TreeMap is built on each call, so keys come back sorted.
		INSTANCE.registerAdditionalData(WFAssocDependencyInfo.ID, new WFAssocDependencyInfo() {
			@Override
			public String getFromTableName() {
				return builder.getObjectType().getTableName();
			}

			@Override
			public Map<String, List<Field<Integer>>> getTargetLinksByTableName() {
				SortedMap<String, List<Field<Integer>>> map = new TreeMap<>();
				map.put(PortfolioType.INSTANCE.getTableName(), Collections.singletonList(PORTF_ID));
				return map;
			}
		});

        // These two rows are created last because their constructor needs INSTANCE and every field
        // constant already initialised. Their ids match UNDEFINED_SHARE_ID and ZPERF_SHARE_ID
        // declared further down.
        new MoShareType(-1, "-", "-", TechUserType.ADMIN_ID, TechUserType.ADMIN_ID);
        new MoShareType(-500, "Z-PERF", "Z-PERF", TechUserType.ADMIN_ID, TechUserType.ADMIN_ID);
    }

    /**
     * Writable share class object that fills every mandatory link with -1 and both record dates
     * with the epoch, Date(0), so that only id, code, name and the two user ids vary.
     */
    public static class MoShareType extends WritableManagedObject {
        public MoShareType(int id, String code, String name, Integer creationUserId, Integer modifUserId) {
            super(INSTANCE);
            set(PORTF_SHARE_ID, id);
            set(NAME, name);
            set(PSH_CODE, code);
            set(PORTF_ID, -1);
            set(SHARE_CLASS_ID, -1);
            set(SHARE_TYPE_ID, -1);
            set(CURRENCY_ID, -1);
            set(CREATION_DATE, new Date(0));
            set(MODIF_DATE, new Date(0));
            set(CREATION_USER_ID, creationUserId);
            set(MODIF_USER_ID, modifUserId);
            // The constructor has a side effect: each new instance is also passed to the type
            // builder, not just returned to the caller.
            builder.add(this);
        }

        /**
         * Returns the primary key value set in the constructor.
         */
        public Integer getId() {
            return get(PORTF_SHARE_ID);
        }
    }

	/**
	 * Resolves the currency used for a share. When P_SHARE_TYPE_ID is not the portfolio-share type
	 * id, including when it is null (equals returns false), the CURRENCY_ID currency is returned.
	 * When it is the portfolio-share type, the valuation point currency is used unless it is
	 * undefined, in which case the method falls back to CURRENCY_ID. For example, a portfolio
	 * share with an undefined valuation point currency yields its CURRENCY_ID currency.
	 */
	public static Currency getPShareCurrency(ManagedObject pShareMo){
		Currency currency = Currency.create(pShareMo, CURRENCY_ID);
		if(!TPShareType.MO_PORTFOLIO_SHARE.getId().equals(pShareMo.get(P_SHARE_TYPE_ID))){
			return currency;
		}

		Currency pShareCurrency = Currency.create(pShareMo, CURRENCY_VALUATION_POINT_ID);

		return (pShareCurrency.isUndefined()) ? currency : pShareCurrency;
	}

	/**
	 * Compile-time constants mirroring the literal ids -1 and -500 used in the static block above.
	 */
	public static final int UNDEFINED_SHARE_ID = -1;
    public static final int ZPERF_SHARE_ID = -500;

    /**
     * Accepts a composite index only when its index class id equals the money-market class id; it
     * is registered as the filter for RISK_FREE_RATE_ID.
     */
    public static class RiskFreeRateFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject compositeIndexMo) {
            return compositeIndexMo.get(CompositeIndexType.INDEX_CLASS_ID).equals(TIndexClassType.MONEY_MARKET_ID);
        }
    }

	/**
	 * Boolean.TRUE.equals makes a null or false IS_GIPS value return false; only a stored true
	 * returns true.
	 */
	public static boolean isGipsShare(ManagedObject shareMo) {
		return Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_GIPS));
	}

	/**
	 * Same null-tolerant test as isGipsShare, applied to the IS_LOM flag.
	 */
	public static boolean isLomShare(ManagedObject shareMo) {
		return Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_LOM));
	}
}
