/*
 * Defines the metamodel for share net value records in the SHARE_NET_VALUE table. A private
 * ObjectTypeBuilder receives every field definition in declaration order, and INSTANCE exposes the
 * ObjectType it builds. Java runs static initializers in textual order, so the two static blocks
 * run after all fields exist. They add the four-field primary key and extra indexes, register
 * creation-user and audit data, and install currency and whole-type stringifiers. The type
 * stringifier resolves the linked share class, its share type and class, and the NAV currency from
 * a ReadOnlyMoSet. Two static helpers build a backfill filter and choose between reinvestment
 * price and NAV.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.portfolio.audit.ShareNetValueAuditInfo;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.Date;

@SuppressWarnings({"PointlessBooleanExpression", "PointlessArithmeticExpression", "UnnecessaryBoxing"})
public class ShareNetValueType {

    // Every field constant below is created with FieldFactory.init on this builder, and the static
    // blocks add keys and indexes to it. Nothing outside the class gets the builder itself.
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareNetValue")
        .setTableName("SHARE_NET_VALUE").asDocumentable(DocCategory.PORTFOLIO);
    // Read from the builder before any field is declared; the second static block later attaches
    // additional data and stringifiers to this same reference.
    public static final ObjectType INSTANCE = builder.getObjectType();
    //shares & nav
    public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID")
        .asLink(PortfolioShareClassType.INSTANCE);
    // PORTF_ID, SHARE_TYPE_ID, SHARE_CLASS_ID and CURRENCY_ID are soft links with an explicit null
    // default. PORTF_SHARE_ID and NAV_CURRENCY_ID are plain links, and only those two appear in
    // the primary key.
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setDefaultValue(null)
        .asSoftLink(PortfolioType.INSTANCE);
    public static final LinkField SHARE_TYPE_ID = FieldFactory.init(builder, "shareTypeId", "SHARES_TYPE_ID").setDefaultValue(null)
        .asSoftLink(TSharesTypeType.INSTANCE);
    public static final LinkField SHARE_CLASS_ID = FieldFactory.init(builder, "shareClassId", "SHARE_CLASS_ID").setDefaultValue(null)
        .asSoftLink(TShareClassType.INSTANCE);
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setDefaultValue(null)
        .asSoftLink(TCurrencyType.INSTANCE);
    public static final LinkField NAV_CURRENCY_ID = FieldFactory.init(builder, "navCurrencyId", "NAV_CUR_ID").asLink(TCurrencyType.INSTANCE);
    // Cannot be null because it is one of the four primary key fields, and three of the indexes
    // below also use it.
    public static final DateField DATE = FieldFactory.init(builder, "shnvDate", "SHNV_DATE").setNullAllowed(false).asDate();
    public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
    public static final LinkField NAV_TYPE_ID = FieldFactory.init(builder, "navTypeId", "SHNV_NAV_TYPE_ID").asLink(TNavTypeType.INSTANCE);
    public static final DoubleField NAV = FieldFactory.init(builder, "nav", "SHNV_NAV").asDouble();
    // Non-null and false by default, so a row is only backfilled when set explicitly;
    // getUseBackfillConstraint filters on this field.
    public static final BooleanField IS_BACKFILLED = FieldFactory.init(builder, "isBackfilled", "IS_BACKFILLED")
        .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    //xperf calculations
    public static final DoubleField MANAG_FEES_COEF = FieldFactory.init(builder, "managFeesCoef", "SHNV_MANAG_FEES_COEF")
        .asDouble();
    public static final DateField MARKET_VALUATION_DATE = FieldFactory.init(builder, "marketValuationDate", "SHNV_MARKET_VALUATION_DATE")
        .asDate();
    public static final DoubleField VAR_FEES_GAINED_ON_DAY = FieldFactory.init(builder, "varFeesGainedOnDay", "SHNV_VAR_FEES_GAINED_ON_DAY")
        .asDouble();
    public static final DoubleField NET_VALUE = FieldFactory.init(builder, "netValue", "SHNV_NET_VALUE").asDouble();
    public static final DoubleField SUBSCR_SHARE_AMOUNT = FieldFactory.init(builder, "subscrShareAmount", "SHNV_SUBSCR_SHARE_AMOUNT")
        .asDouble();
    public static final DoubleField PURCH_SHARE_NUMBER = FieldFactory.init(builder, "purchShareNumber", "SHNV_PURCH_SHARE_NUMBER")
        .asDouble();
    public static final DoubleField DIVIDEND_VALUE = FieldFactory.init(builder, "dividendValue", "SHNV_DIVIDEND_VALUE")
        .asDouble();
    public static final IntegerField ISCOEFMODIFIED = FieldFactory.init(builder, "iscoefmodified", "SHNV_ISCOEFMODIFIED")
        .asInteger();
    public static final DoubleField DIVIDEND_GROSS = FieldFactory.init(builder, "dividendGross", "SHNV_DIVIDEND_GROSS").asDouble();
    public static final DateField SETTL_DATE = FieldFactory.init(builder, "settlDate", "SHNV_SETTL_DATE").asDate();
    public static final DoubleField SUBSCR_SHARE_NUMBER = FieldFactory.init(builder, "subscrShareNumber", "SHNV_SUBSCR_SHARE_NUMBER")
        .asDouble();
    public static final DoubleField GROSS_VALUE = FieldFactory.init(builder, "grossValue", "SHNV_GROSS_VALUE").asDouble();
    public static final DoubleField PURCH_SHARE_AMOUNT = FieldFactory.init(builder, "purchShareAmount", "SHNV_PURCH_SHARE_AMOUNT")
        .asDouble();
    public static final DoubleField OST_COEF = FieldFactory.init(builder, "ostCoef", "SHNV_OST_COEF").asDouble();
    public static final DoubleField AFTER_TAX_OST_COEF = FieldFactory.init(builder, "afterTaxOstCoef", "AFTER_TAX_OST_COEF")
        .asDouble();
    public static final DoubleField MIL_RATES_INCOME_ACCRUAL = FieldFactory.init(builder, "milRatesIncomeAccrual", "MILL_RATES_INCOME_ACCRUAL")
        .asDouble();
    public static final DoubleField CUMULATED_MIL_RATES = FieldFactory.init(builder, "cumulatedMilRates", "CUMULATED_MIL_RATES")
        .asDouble();
    public static final DoubleField GAV = FieldFactory.init(builder, "gav", "SHNV_GAV").asDouble();
    public static final DoubleField SHARE_NUMBER =
        FieldFactory.init(builder, "shareNumber", "SHNV_SHARE_NUMBER").asDouble();
    public static final DateField CUT_OFF_DATE = FieldFactory.init(builder, "cutOffDate", "SHNV_CUT_OFF_DATE")
        .asDate();
    /**
     * Montant de frais et de commissions
     */
    public static final DoubleField FEES_FIX_MANAG_AMOUNT =
        FieldFactory.init(builder, "fixManagFeesAmount", "SHNV_FIX_MANAG_FEES_AMOUNT").asDouble();
    /**
     * Montant de frais et de commissions variables
     */
    public static final DoubleField FEES_VAR_MANAG_AMOUNT =
        FieldFactory.init(builder, "varManagFeesAmount", "SHNV_VAR_MANAG_FEES_AMOUNT").asDouble();
    /**
     * Commissions variables payées
     */
    public static final DoubleField VAR_FEES_GAINED_AMOUNT =
        FieldFactory.init(builder, "varFeesGainedAmount", "SHNV_VAR_FEES_GAINED_AMOUNT").asDouble();

    /**
     * VL convertie en monnaie du portfolio
     */
    public static final DoubleField NET_VALUE_IN_PORTF_CUR = FieldFactory.init(builder, "netValueInPortfCur", "SHNV_NET_VALUE_IN_PORTF_CUR").asDouble();
    public static final DoubleField BID = FieldFactory.init(builder, "bid", "SHNV_BID").asDouble();
    public static final DoubleField OFFER = FieldFactory.init(builder, "offer", "SHNV_OFFER").asDouble();
    public static final DoubleField MID = FieldFactory.init(builder, "mid", "SHNV_MID").asDouble();
    /**
     * prix de reinvestissement : qui peut etre une valeur distincte de celle du Nav
     */
    public static final DoubleField REINVESTMENT_PRICE = FieldFactory.init(builder, "reinvestmentPrice", "SHNV_REINVESTMENT_PRICE").asDouble();
    public static final DoubleField FREE_PRICE_1 = FieldFactory.init(builder, "freePrice1", "SHNV_FREE_PRICE_1").asDouble();
    public static final DoubleField FREE_PRICE_2 = FieldFactory.init(builder, "freePrice2", "SHNV_FREE_PRICE_2").asDouble();
    public static final DoubleField FREE_PRICE_3 = FieldFactory.init(builder, "freePrice3", "SHNV_FREE_PRICE_3").asDouble();
    public static final DoubleField FREE_PRICE_4 = FieldFactory.init(builder, "freePrice4", "SHNV_FREE_PRICE_4").asDouble();
    public static final DoubleField FREE_PRICE_5 = FieldFactory.init(builder, "freePrice5", "SHNV_FREE_PRICE_5").asDouble();
    public static final DoubleField FREE_VALUE_1 = FieldFactory.init(builder, "freeValue1", "SHNV_FREE_VALUE_1").asDouble();
    public static final DoubleField FREE_VALUE_2 = FieldFactory.init(builder, "freeValue2", "SHNV_FREE_VALUE_2").asDouble();
    public static final DoubleField FREE_VALUE_3 = FieldFactory.init(builder, "freeValue3", "SHNV_FREE_VALUE_3").asDouble();
    /**
     * Total del portfolio
     */
    public static final DoubleField SHNV_PTF_TOTAL_NET_VALUE = FieldFactory.init(builder, "totalNetValue", "SHNV_PTF_TOTAL_NET_VALUE").asDouble();
    public static final DoubleField SHNV_PTF_TOTAL_NET_VALUE_IN_PTF_CCY = FieldFactory.init(builder, "totalNetValueInPtfCurrency",
        "SHNV_TOTAL_NET_VALUE_INPTFCCY").asDouble();
    /**
     * Ratio de frais sur encours
     */
    public static final DoubleField FEES_RATIO = FieldFactory.init(builder, "feesRatio", "SHNV_FEES_RATIO").asDouble(DoubleFormat.PERCENT);
    // Declared as the creation date and must be non-null. MODIF_DATE below is declared as the
    // modification date.
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "recCreationDate", "REC_CREATION_DATE")
        .setNullAllowed(false).asCreationDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "recModifDate", "REC_MODIF_DATE").asModificationDate();
    public static final BooleanField WITH_XPERF = FieldFactory.init(builder, "withXperf", "WITH_XPERF")
        .setDefaultValue(Boolean.FALSE).asBoolean();

    // Linked to the technical user type and registered in the second static block as the
    // creation-user field of this type.
    public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGUID", "TECH_GUID").asLink(TechUserType.INSTANCE);

    //Clé
    static {
        // The key is the combination of share class link, date, NAV currency and source holding.
        // Two rows for the same share and date can therefore coexist if they differ in NAV
        // currency or source holding.
        builder.addKey(PORTF_SHARE_ID);
        builder.addKey(DATE);
        builder.addKey(NAV_CURRENCY_ID);
        builder.addKey(SOURCE_HOLDING_ID);
        // Builds an index on the primary key fields just added, so this call must come after the
        // four addKey calls.
        builder.createIndexFromPk();
        // These named indexes combine the portfolio, share, currency, source holding, NAV type and
        // date fields in different orders. Renaming one changes the index name created for the
        // table.
        builder.createIndex("SHARE_NET_IDX_NAV_CUR_1").add(PORTF_ID).add(CURRENCY_ID).add(DATE);
        builder.createIndex("IDX_SHARE_NET_VALUE_DIST_ALL").add(PORTF_ID).add(PORTF_SHARE_ID).add(NAV_CURRENCY_ID).add(SOURCE_HOLDING_ID);
        builder.createIndex("IDX_SHARE_NET_VALUE_MAX_2").add(PORTF_SHARE_ID).add(NAV_CURRENCY_ID).add(SOURCE_HOLDING_ID).add(NAV_TYPE_ID).add(DATE);
        builder.createIndex("IDX_SHARE_NET_VALUE_IDX3").add(PORTF_SHARE_ID).add(CURRENCY_ID).add(SOURCE_HOLDING_ID).add(DATE);
    }

    public static final int DAYS_OFFSET = 30;


    static {
        // Ties TECH_GUID to the creation-user key so that generic code can find which field
        // records the creating user.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_GUID);
        INSTANCE.registerAdditionalData(AuditInfo.ID, new ShareNetValueAuditInfo());
        // Both currency links are rendered through the currency ISO code stringifier, not the
        // default link rendering.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier(NAV_CURRENCY_ID, new MoLinkStringifier(NAV_CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        // Registers the label used when a whole ShareNetValue object is turned into text. It
        // depends on the share class, share type and currency objects being present in the given
        // moSet.
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            // Returns an empty string for a null object. Otherwise it joins five parts with " - ":
            // share label, NAV currency code, formatted date, share type code and share class
            // label. For example, a share labelled A with NAV currency code X gives "A - X -
            // <date> - <type code> - <class label>".
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                if (mo == null) {
                    return "";
                }
                // The share object comes only from moSet, so it is null when the share class is
                // not loaded there. It is passed unchanged to the share name, type and class
                // helpers.
                final ManagedObject shareMo = getShareMo(mo, moSet);
                final String shareName = getShareName(shareMo, moSet);
                final String currencyName = getCurrencyName(mo, moSet);
                final String shareTypeCode = getShareTypeCode(moSet, shareMo);
                final String shareClass = getShareClass(moSet, shareMo);
                return String.format("%s - %s - %s - %s - %s", shareName, currencyName, DateUtils.format(mo.get(DATE)), shareTypeCode, shareClass);
            }

            private String getShareClass(ReadOnlyMoSet moSet, ManagedObject shareMo) {
                // Follows the share class object's SHARE_CLASS_ID link, not this type's own
                // SHARE_CLASS_ID field, and renders the target with the stringifier registered for
                // TShareClassType.
                final ManagedObject shareClassTypeMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.SHARE_CLASS_ID, moSet);
                final MoStringifier shareClassTypeStringifier = TypeStringifiers.getStringifier(TShareClassType.INSTANCE);
                return shareClassTypeStringifier.toString(shareClassTypeMo, moSet);
            }

            private String getShareName(ManagedObject shareMo, ReadOnlyMoSet moSet) {
                // Delegates to whatever stringifier is registered for PortfolioShareClassType, so
                // the share label changes if that registration changes.
                final MoStringifier shareStringifier = TypeStringifiers.getStringifier(PortfolioShareClassType.INSTANCE);
                return shareStringifier.toString(shareMo, moSet);
            }

            private String getCurrencyName(ManagedObject mo, ReadOnlyMoSet moSet) {
                // Uses NAV_CURRENCY_ID, the key currency, rather than the soft-linked CURRENCY_ID,
                // so the label shows the currency the NAV is expressed in.
                final Integer currencyId = mo.get(NAV_CURRENCY_ID);
                // Looks up the currency by a single-field key built from the id. The stringifier
                // receives whatever findMo returns, including a missing result.
                final ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
                final MoStringifier currencyStringifier = new CurrencyIsoCodeStringifier();
                return currencyStringifier.toString(currencyMo, moSet);
            }

            private ManagedObject getShareMo(ManagedObject mo, ReadOnlyMoSet moSet) {
                final Integer portfShareId = mo.get(ShareNetValueType.PORTF_SHARE_ID);
                // Looks up the share class in moSet only, by a single-field key on PORTF_SHARE_ID.
                return moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
            }

            // Returns an empty code when the share type is not present in moSet.
            private String getShareTypeCode(ReadOnlyMoSet moSet, ManagedObject shareMo) {
                final ManagedObject shareTypeMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.SHARE_TYPE_ID, moSet);
                if (shareTypeMo == null) {
                    return "";
                }
                // If EXT_CODE itself holds null, String.format in toString prints the text "null"
                // in that position.
                return shareTypeMo.get(TSharesTypeType.EXT_CODE);
            }
        });
    }

    // Any value other than Boolean.TRUE, including null and FALSE, restricts results to rows whose
    // IS_BACKFILLED is false. Only TRUE returns Constraint.NULL_CONSTRAINT instead of that
    // equality filter.
    public static Constraint getUseBackfillConstraint(Boolean useBackfill) {
        if (!Boolean.TRUE.equals(useBackfill)) {
            return Constraints.equal(IS_BACKFILLED, Boolean.FALSE);
        }
        return Constraint.NULL_CONSTRAINT;
    }

    // navMo must be non-null because it is read directly. With reinvestment price 0.0 and NAV
    // 102.5 the result is 102.5, and with reinvestment price 101.0 the result is 101.0. The same
    // NAV fallback applies when the reinvestment price is null or NaN, and NAV itself may then be
    // null.
    public static Double getNavOrReinvestmentPrice(ManagedObject navMo) {
        Double reinvestmentPrice = navMo.get(ShareNetValueType.REINVESTMENT_PRICE);
        if (DoubleUtils.isNaNOrNullOrZero(reinvestmentPrice)) {
            return navMo.get(ShareNetValueType.NAV);
        } else {
            return reinvestmentPrice;
        }
    }

}
