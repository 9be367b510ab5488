package com.brabetor.metamodel.portfolio;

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
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TKIIDFundTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

/**
 * Actual result
 * Representation of PORTFOLIO_KIID_RESULT table.
 */
public class PortfolioKIIDResultType {

	/**
	 * Registered as documentable under the RESULTS category.
	 */
	private static final ObjectTypeBuilder builder =
		new ObjectTypeBuilder("PortfolioKIIDResult").setTableName("PORTFOLIO_KIID_RESULT").asDocumentable(DocCategory.RESULTS);
	/** Metadata for KIIDType */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**	Internal id. */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "POIND_ID").setNullAllowed(false).asInteger();

    /**	OID of entity from ENTITY_TYPE_ID. */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();

    /**	OID of entity type. */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

    /**	OID of portfolio share. */
    public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").setNullAllowed(true).asSoftLink(PortfolioShareClassType.INSTANCE);

    /**	OID of currency. */
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

    /**	Begin date of period. */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "POIND_BEGIN_DATE").setNullAllowed(false).asDate();

    /**	End date of period. */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "POIND_END_DATE").asDate();

    /**	Calculation date. */
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "POIND_CALC_DATE").setNullAllowed(false).asDate();

    /**	OID of calculation frequency. */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**	OID of performance calculation frequency. */
    public static final LinkField PERF_FREQUENCY_ID = FieldFactory.init(builder, "perfFrequencyId", "PERF_FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**	OID of reference type (benchmark, proxy, ...). */
    public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

    /**	OID of reference (benchmark, proxy, ...). */
    public static final IntegerField REF_ID = FieldFactory.init(builder, "refId", "REF_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();

    /**	Name of reference (benchmark, proxy, ...). */
    public static final StringField REF_NAME = FieldFactory.init(builder, "refName", "REF_NAME").asString(255);

    /**	OID of nav/price choice. */
    public static final LinkField NAV_PRICE_ASSOC_ID = FieldFactory.init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID").setDefaultValue(-1).asLink(TNavPriceAssocType.INSTANCE);

	/**	OID of source holding */
	public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").setDefaultValue(-1).asLink(TSourceHoldingType.INSTANCE);

    /**	OID of nav type. */
    public static final LinkField NAV_TYPE_ID = FieldFactory.init(builder, "navTypeId", "NAV_TYPE_ID").setDefaultValue(-1).asLink(TNavTypeType.INSTANCE);

    /**	Volat entity (%) */
	public static final DoubleField PORTF_KIID_VOLAT = FieldFactory.init(builder, "portfKIIDVolat", "PORTF_KIID_VOLAT").asDouble();

	/**	Volat benchmark (%) */
	public static final DoubleField BENCH_KIID_VOLAT = FieldFactory.init(builder, "benchKIIDVolat", "BENCH_KIID_VOLAT").asDouble();

	/**	Volat proxy (%) */
	public static final DoubleField PROXY_KIID_VOLAT = FieldFactory.init(builder, "proxyKIIDVolat", "PROXY_KIID_VOLAT").asDouble();

    /**	SRRI entity */
	public static final DoubleField PORTF_KIID_SRRI = FieldFactory.init(builder, "portfSRRI", "PORTF_KIID_SRRI").asDouble();

    /**	SRRI benchmark */
	public static final DoubleField BENCH_KIID_SRRI = FieldFactory.init(builder, "benchSRRI", "BENCH_KIID_SRRI").asDouble();

    /**	SRRI proxy */
	public static final DoubleField PROXY_KIID_SRRI = FieldFactory.init(builder, "proxySRRI", "PROXY_KIID_SRRI").asDouble();

    /**	This date is used for the calculation of the proxy. */
	public static final DateField PROXY_DATE = FieldFactory.init(builder, "proxyDate", "PROXY_DATE").asDate();
	
	/**	Kind of the KIID result */
    public static final LinkField KIID_FUND_TYPE_ID = FieldFactory.init(builder, "kiidFundTypeId",
            "KIID_FUND_TYPE_ID").setDefaultValue(TKIIDFundTypeType.MO_MARKET_FUND.getId()).asSoftLink(TKIIDFundTypeType.INSTANCE);

    /** Global var (%) */
    public static final DoubleField KIID_GLOBAL_VAR = FieldFactory.init(builder, "kiidGlobalVar", "KIID_GLOBAL_VAR").asDouble(DoubleFormat.PERCENT);

    /** Risk Level */
    public static final DoubleField RISK_LEVEL = FieldFactory.init(builder, "riskLevel", "RISK_LEVEL").asDouble();

    /**	OID of var horizon. */
    public static final LinkField KIID_VAR_HORIZON= FieldFactory.init(builder, "kiidVarHorizon", "KIID_VAR_HORIZON").asLink(TFrequencyType.INSTANCE);

    /** Flag interception backfill */
    public static final BooleanField BACKFILL_USED = FieldFactory.init(builder, "backfillUsed", "BACKFILL_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();

    /** Flag interception B_TO_A */
    public static final BooleanField B_TO_A_USED = FieldFactory.init(builder, "bToAUsed", "B_TO_A_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();

	/** User link */
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

    /** Date of calculation running */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    static {
	    // The primary key is only the internal id; uniqueness of the business result is enforced
	    // by the unique index below instead.
	    builder.addKey(ID);
	    builder.createIndexFromPk();
	    //unique index on the result criteria
	    builder.createIndexUnique("PORTFOLIO_KIID_RESULT_IDX1")
		    .add(ENTITY_ID)
		    .add(ENTITY_TYPE_ID)
		    .add(FREQUENCY_ID)
		    .add(CALCUL_DATE)
		    .add(BEGIN_DATE)
		    .add(REF_ENTITY_TYPE_ID)
		    .add(REF_ID)
		    .add(CURRENCY_ID)
		    .add(NAV_PRICE_ASSOC_ID)
			.add(SOURCE_HOLDING_ID)
		    .add(NAV_TYPE_ID)
		    .add(PERF_FREQUENCY_ID)
			.add(BACKFILL_USED)
			.add(B_TO_A_USED);

		// Exposes this table through the TotalReturnResult interface; the KIIDResult
		// implementation returns null for fields this table lacks.
		INSTANCE.registerAdditionalData(TotalReturnResult.ID, new KIIDResult());

	    //register stringifier for currency MO link
	    FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyStringifier()));

    }

	/**
	 * TotalReturnResult implementation
	 */
	private static class KIIDResult implements TotalReturnResult {

		/**
		 * Returns the result table
		 * @return ObjectType
		 */
		public ObjectType getObjectType() {

			// Accessors return the static fields so generic result code can read this table
			// without knowing its columns.
			return INSTANCE;
		}

		/**
		 * Returns the entity id field
		 * @return IntegerField
		 */
		public IntegerField getEntityIdField() {

			return ENTITY_ID;
		}

		/**
		 * Returns the entity type field
		 * @return LinkField
		 */
		public LinkField getEntityTypeIdField() {

			return ENTITY_TYPE_ID;
		}

		/**
		 * Returns the begin date field
		 * @return DateField
		 */
		public DateField getBeginDateField() {

			return BEGIN_DATE;
		}

		/**
		 * Returns the end date field
		 * @return DateField
		 */
		public DateField getEndDateField() {

			return END_DATE;
		}

		/**
		 * Returns the calculation date
		 * @return DateField
		 */
		public DateField getCalculDateField() {

			return CALCUL_DATE;
		}

		/**
		 * Returns the reference type
		 * @return LinkField
		 */
		public LinkField getRefEntityTypeField() {

			return REF_ENTITY_TYPE_ID;
		}

		/**
		 * Returns the reference id
		 * @return IntegerField
		 */
		public IntegerField getRefField() {

			return REF_ID;
		}

		/**
		 * Returns the calculation frequency
		 * @return LinkField
		 */
		public LinkField getFrequencyField() {

			return FREQUENCY_ID;
		}

		/**
		 * Returns the performance calculation frequency
		 * @return LinkField
		 */
		public LinkField getPerfFrequencyField() {

			return PERF_FREQUENCY_ID;
		}

		/**
		 * Returns the performance currency
		 * @return LinkField
		 */
		public LinkField getPerfCurrencyField() {

			return CURRENCY_ID;
		}

		/**
		 * Returns the navPrice choice
		 * @return LinkField
		 */
		public LinkField getNavPriceAssocField() {

			return NAV_PRICE_ASSOC_ID;
		}

		/**
		 * Returns the navType field
		 * @return LinkField
		 */
		public LinkField getNavTypeField() {

			return NAV_TYPE_ID;
		}

		/**
		 * Returns the source holding field
		 * @return LinkField
		 */
		public LinkField getSourceHoldingField() {

			return SOURCE_HOLDING_ID;
		}

		/**
		 * No toBeCalculated on Actual Result==> return null
		 * @return null
		 */
		public BooleanField getToBeCalculatedField() {

			// This table has no to-be-calculated column; callers of TotalReturnResult must handle
			// a null field.
			return null;
		}

		/**
		 * No impactId on Actual Result==> return null
		 * @return null
		 */
		public LongField getImpactIdField() {

			// No impact id column exists here; callers must accept null.
			return null;
		}

		/**
		 * Returns the flag backFill
		 * @return BooleanField
		 */
		public BooleanField getBackfillUsedField() {

			return BACKFILL_USED;
		}

		/**
		 * Returns the flag B_TO_A
		 * @return BooleanField
		 */
		public BooleanField getBToAUsedField() {

			return B_TO_A_USED;
		}

	    /**
	     * No valuation type on Actual Result==> return null
	     * @return null
	     */
	    public LinkField getValuationTypeField() {

	        // No valuation type column exists here; callers must accept null.
	        return null;
	    }
	}
}
