/*
 * Defines the metamodel object type for the SHARE_SOURCE_HOLDING table, which ties a portfolio
 * share class to a source holding and a currency over a start/end period. It also carries optional
 * valuation type, frequency, calendar, currency schema and loaded-until values. One static block
 * declares every field on the shared builder, then sets the primary key, two indexes, a frequency
 * link filter, audit data and stringifiers. Static helpers look up the row flagged as main
 * currency (value 1) or the row for a given currency, either in an in-memory ReadOnlyMoSet or
 * through a database query. A nested stringifier renders a row as share name, source holding code
 * and currency code.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TMainAlternateCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

/**
 * Attribution des parts depuis une source de
 * détention
 */
public class ShareSourceHoldingType {

    /** Share source holding id */
    public static final IntegerField ID;
    /** Associated portfolio share class */
    public static final LinkField PORTF_SHARE_ID;
    /** Associated source holding */
    public static final LinkField SOURCE_HOLDING_ID;
    /**
     * Is it the main currency for this source holding and this portfolio share
     * class ?
     */
    public static final LinkField IS_MAIN_CURRENCY;
    /** Associated share source holding currency */
    public static final LinkField CURRENCY_ID;
    /** Beginning date of the operation */
    public static final DateField START_DATE;
    /** Ending date of the operation */
    public static final DateField END_DATE;
    /** Valuation Type */
    public static final LinkField VALUATION_TYPE_ID;
    /** Source Frequency id */
    public static final LinkField FREQUENCY_ID;
    /** Source Calendar id */
    public static final LinkField CALENDAR_ID;
    /** Currency schema id */
    public static final LinkField CURRENCY_SCHEMA_ID;
    /** Date until which the source holding has been loaded */
    public static final DateField P_SHARE_SOURCE_LOADED_UNTIL;

    /**
     * Must be declared before INSTANCE and the static block, because Java runs static initializers
     * in textual order; if it came later, INSTANCE would be built from a null builder and throw.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareSourceHolding").setTableName("SHARE_SOURCE_HOLDING")
            .asDocumentable(DocCategory.PORTFOLIO);

    /** Share source holding type instance */
    public static final ObjectType INSTANCE = builder.getObjectType();

    static {
        // Mandatory integer identifier, made the sole primary key further down.
        ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

        PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").asLink(PortfolioShareClassType.INSTANCE);
        SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
        // Mandatory soft link; isMainCurrency and both getMainSourceHoldingMo overloads treat the
        // value 1 as main and anything else as not main.
        IS_MAIN_CURRENCY = FieldFactory.init(builder, "isMainCurrency", "IS_MAIN_CURRENCY").setNullAllowed(false)
                .asSoftLink(TMainAlternateCurrencyType.INSTANCE);
        CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
        START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").setNullAllowed(false).asDate();
        END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
        // Optional soft link; it is the last column of IDX_SHARE_SOURCE_HOLDING.
        VALUATION_TYPE_ID = FieldFactory.init(builder, "valuationTypeId", "VALUATION_TYPE_ID").setNullAllowed(true)
                .asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);
        FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
        CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID").setNullAllowed(true).asLink(CalendarType.INSTANCE);
        CURRENCY_SCHEMA_ID = FieldFactory.init(builder, "currencySchemaId", "CURRENCY_SCHEMA_ID").setNullAllowed(true)
                .asLink(CurrencySchemaType.INSTANCE);
        P_SHARE_SOURCE_LOADED_UNTIL = FieldFactory.init(builder, "pShareSourceLoadedUntil", "P_SHARE_SOURCE_LOADED_UNTIL").setNullAllowed(true)
                .asDate();

        // The key is registered before createIndexFromPk so that the index is built from a key
        // that already exists.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Covers share, currency and source holding, the same three columns that
        // getSourceHoldingMoForCurrency filters on, followed by valuation type.
        builder.createIndex("IDX_SHARE_SOURCE_HOLDING").add(PORTF_SHARE_ID).add(CURRENCY_ID).add(SOURCE_HOLDING_ID).add(VALUATION_TYPE_ID);
        // Uses the same three link columns as the first index, then start and end date, so rows
        // for one share, currency and source can be reached by period.
        builder.createIndex("SHARE_SOURCE_HOLD_MAX").add(PORTF_SHARE_ID).add(CURRENCY_ID).add(SOURCE_HOLDING_ID).add(START_DATE).add(END_DATE);

        // Attaches the filter class nested in PortfolioType to the frequency link.
        LinkFieldFilters.register(FREQUENCY_ID, new PortfolioType.OnlyFrequenciesFilter());

        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
        // The currency link is displayed through CurrencyIsoCodeStringifier on the linked currency
        // rather than as its raw id.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        // Rows of this type are rendered by the nested stringifier defined below.
        TypeStringifiers.registerStringifier(INSTANCE, new ShareSourceHoldingTypeStringifier());
    }

    /**
     * Renvoie si la devise est la devise principale.
     */
    public static Boolean isMainCurrency(ManagedObject shareSourceHoldingMo) {
        // The flag is stored as an Integer, so the result has three states: null when unset, true
        // only for 1, and false for any other value such as 0 or 2.
        Integer isMainCurrency = shareSourceHoldingMo.get(IS_MAIN_CURRENCY);
        if (isMainCurrency == null) {
            return null;
        }
        return 1 == isMainCurrency.intValue();
    }

    /** Gets the main source holding */
    public static ManagedObject getMainSourceHoldingMo(Integer sourceId, Integer shareId, ReadOnlyMoSet moSet) {
        // Searches only objects already loaded in moSet, ANDing equality on source holding, share
        // and the main flag 1. If several rows match, the one returned is whichever getAll yields
        // first; if none match, the result is null.
        return moSet
                .getAll(
                        ShareSourceHoldingType.INSTANCE,
                        new AndFilter(new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceId), new MoFieldFilter(
                                ShareSourceHoldingType.PORTF_SHARE_ID, shareId), new MoFieldFilter(ShareSourceHoldingType.IS_MAIN_CURRENCY,
                                Integer.valueOf(1)))).getFirstOrNull();
    }

    /** Gets the main source holding */
    public static ManagedObject getMainSourceHoldingMo(Integer sourceId, Integer shareId, Db db) {
        // Runs the same three equality conditions as a database query over all columns. No
        // ordering is set, so when several rows are flagged main, the database decides which row
        // comes first.
        return db
                .getQueryBuilder(
                        ShareSourceHoldingType.INSTANCE,
                        Constraints.and(Constraints.equal(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceId),
                                Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, shareId),
                                Constraints.equal(ShareSourceHoldingType.IS_MAIN_CURRENCY, Integer.valueOf(1)))).selectAll()
                .getQuery().executeAsMoList().getFirstOrNull();
    }

    /** Gets the source holding for the given currency */
    public static ManagedObject getSourceHoldingMoForCurrency(Integer sourceId, Integer shareId, Integer currencyId, Db db) {
        // Matches on currency instead of the main flag and ignores START_DATE/END_DATE, so rows
        // for several periods with the same currency all match and only the first is returned.
        return db
                .getQueryBuilder(
                        ShareSourceHoldingType.INSTANCE,
                        Constraints.and(Constraints.equal(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceId),
                                Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, shareId),
                                Constraints.equal(ShareSourceHoldingType.CURRENCY_ID, currencyId))).selectAll().getQuery().executeAsMoList()
                .getFirstOrNull();
    }

    /**
     * Registered as the type stringifier for INSTANCE in the static block.
     */
    private static class ShareSourceHoldingTypeStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // A null row renders as an empty string instead of failing on field access.
            if (mo == null) {
                return "";
            }

            ManagedObject shareMo = getShareMo(mo, moSet);
            String shareName = getShareName(shareMo, moSet);

            String sourceHoldingCode = getSourceHoldingCode(mo, moSet);

            String currencyName = getCurrencyName(mo, moSet);

            // For example, a share named ShareA, source code SRC and currency EUR give "ShareA -
            // SRC - EUR"; a null part prints as "null".
            return String.format("%s - %s - %s", shareName, sourceHoldingCode, currencyName);
        }

        private ManagedObject getShareMo(ManagedObject mo, ReadOnlyMoSet moSet) {
            Integer portfShareId = mo.get(PORTF_SHARE_ID);
            // Looks up the share class only among objects present in moSet; no database access
            // happens here.
            return moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
        }

        private String getShareName(ManagedObject shareMo, ReadOnlyMoSet moSet) {
            // Delegates to whatever stringifier is registered for PortfolioShareClassType, so the
            // share appears here exactly as it does elsewhere.
            MoStringifier shareStringifier = TypeStringifiers.getStringifier(PortfolioShareClassType.INSTANCE);
            return shareStringifier.toString(shareMo, moSet);
        }

        private String getCurrencyName(ManagedObject mo, ReadOnlyMoSet moSet) {
            Integer currencyId = mo.get(CURRENCY_ID);
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
            // A new stringifier instance is created on each call, the same class registered for
            // CURRENCY_ID in the static block.
            MoStringifier currencyStringifier = new CurrencyIsoCodeStringifier();
            return currencyStringifier.toString(currencyMo, moSet);
        }

        private String getSourceHoldingCode(ManagedObject mo, ReadOnlyMoSet moSet) {
            // The link is resolved through moSet, and a missing target gives an empty code rather
            // than an error.
            ManagedObject sourceHoldingMo = MoLinkUtils.findTargetMo(mo, SOURCE_HOLDING_ID, moSet);
            if (sourceHoldingMo == null) {
                return "";
            }
            // The source holding is shown by its external code field.
            return sourceHoldingMo.get(TSourceHoldingType.EXT_CODE);
        }
    }

}
