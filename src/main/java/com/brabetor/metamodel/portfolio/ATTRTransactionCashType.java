/*
 * Declares the metamodel for cash transactions kept in table ATTR_CASH_TRANSACTION. Every field is
 * declared through one shared ObjectTypeBuilder, and INSTANCE is the ObjectType taken from it.
 * Static fields are initialized in the order they appear, so all fields exist before the static
 * block runs. That block then declares the primary key and indexes, attaches creation-user and
 * audit metadata, and registers stringifiers. Last, it builds a MoTransac placeholder, which fills
 * its own fields and adds itself to the same builder.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.Date;

public class ATTRTransactionCashType {

    /**
     * This must stay the first static field: each later initializer passes it to
     * FieldFactory.init, and Java runs static initializers in the order they are written, so a
     * field placed above it would receive null.
     */
    private static final ObjectTypeBuilder builder =
        new ObjectTypeBuilder("ATTRTransactionCash").setTableName("ATTR_CASH_TRANSACTION").asDocumentable(DocCategory.PORTFOLIO);
    
    /**
     * Read from the builder before any field is declared on it; the MoTransac constructor later
     * passes this same reference to its superclass.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    /**
     * Non-null, and the static block makes it the only key column, so each row is identified by
     * this integer alone.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ATTCA_ID").setNullAllowed(false).asInteger();

    /**
     * Nullable link to a portfolio, and the first column of CASH_TRANSACTION_IDX1, so that index
     * serves lookups that start from a portfolio.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "ATPTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);

    public static final StringField CODE = FieldFactory.init(builder, "code", "ATTRD_CODE").asString(40);

    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "ATINS_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);

    public static final DateField TRADE_DATE = FieldFactory.init(builder, "tradeDate", "ATTCA_TRADE_DATE").asDate();

    public static final DateField SETTLEMENT_DATE = FieldFactory.init(builder, "settlementDate", "ATTCA_SETTLEMENT_DATE").asDate();

    public static final LinkField TRANSACTION_TYPE_ID = FieldFactory.init(builder, "transactionTypeId", "TRANSACTION_TYPE_ID").setNullAllowed(true).asLink(TTransactionTypeType.INSTANCE);

    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);

    public static final LinkField AT_STATUT_ID = FieldFactory.init(builder, "atStatutId", "AT_STATUT_ID").setNullAllowed(true).asLink(TAttrStatutType.INSTANCE);

    /**
     * Soft link whose default is the ALIVE_MO id; MoTransac also sets that value explicitly, so
     * the placeholder row does not depend on the default being applied.
     */
    public static final LinkField ALIVE_FLAG = FieldFactory.init(builder, "aliveFlag", "ATTCA_ALIVE_FLAG").setNullAllowed(true).setDefaultValue(TAliveType.ALIVE_MO.getId()).asSoftLink(TAliveType.INSTANCE);

    /**
     * The Java constant says net value in instrument currency, but the logical name is "quantity"
     * and the column is ATTCA_NET_QTY. Code that looks fields up by logical name must use
     * "quantity".
     */
    public static final DoubleField NET_VALUE_INSTR_CUR = FieldFactory.init(builder, "quantity", "ATTCA_NET_QTY").asDouble();

    public static final DoubleField NET_VALUE_PORTF_CUR = FieldFactory.init(builder, "netPortfCur", "ATTCA_NET_PORTF_CUR").asDouble();

    public static final DoubleField NET_VALUE_REPORT_CUR = FieldFactory.init(builder, "netReportCur", "ATTCA_NET_IN_REPORT_CUR").asDouble();

    public static final StringField LINKED_TRANSACTION = FieldFactory.init(builder, "linkedTransaction", "ATTCA_LINKED_TRANSACTION").asString(20);

    public static final StringField CANCELLING_CODE = FieldFactory.init(builder, "cancellingCode", "ATTCA_CANCELLING_CODE").asString(40);

    public static final LinkField REVALUATION_STATUS_ID = FieldFactory.init(builder, "revaluationStatusId", "REV_STATUS_ID").setNullAllowed(false).asLink(TRevaluationStatusType.INSTANCE);

    public static final DateField ORIGINAL_BOOKING_DATE = FieldFactory.init(builder, "originalBookingDate", "ORIGINAL_BOOKING_DATE").asDate();

    public static final LinkField HOLD_TYPE_ID = FieldFactory.init(builder, "holdTypeId", "HOLD_TYPE_ID").setNullAllowed(true).asLink(THoldingTypeType.INSTANCE);

    public static final LinkField CORP_ACTION_ID = FieldFactory.init(builder, "corpActionId", "ATCOR_ID").setNullAllowed(true).asLink(ATTRCorpActionType.INSTANCE);

    /**
     * The logical name is spelled "thirPartyId", and lookups by name must use that exact spelling.
     */
    public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirPartyId", "T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    public static final LinkField REPORT_CURRENCY_ID = FieldFactory.init(builder, "reportCurId", "REPORT_CUR_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);

    public static final LinkField T_STATUS_ID = FieldFactory.init(builder, "TStatusId", "STATUS_ID").setNullAllowed(true).asLink(TStatusType.INSTANCE);

    public static final DoubleField GROSS_QTY = FieldFactory.init(builder, "grossQty", "ATTCA_GROSS_QTY").asDouble();

    public static final DoubleField REPORT_CURRENCY_CROSS = FieldFactory.init(builder, "repCross", "ATTCA_REP_CROSS").asDouble();

    public static final StringField BANK_ACCOUNT = FieldFactory.init(builder, "bankAccount", "ATTCA_BANK_ACCOUNT").asString(20);

    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString(160);

    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString(160);

    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString(160);

    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString(160);

    public static final DoubleField FREE_VALUE_1 = FieldFactory.init(builder, "freeValue1", "FREE_VALUE_1").asDouble();

    public static final DoubleField FREE_VALUE_2 = FieldFactory.init(builder, "freeValue2", "FREE_VALUE_2").asDouble();

    public static final DoubleField FREE_VALUE_3 = FieldFactory.init(builder, "freeValue3", "FREE_VALUE_3").asDouble();

    public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();

    public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();

    public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();

    /**
     * Nullable soft link whose default is set explicitly to null, so rows created without a
     * weighting rule keep this column empty.
     */
    public static final LinkField WEIGHTING_RULE_ID = FieldFactory.init(builder, "weightingRuleId", "WEIGHTING_RULE_ID").setDefaultValue(null).setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);

    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "TECH_GUID").asLink(TechUserType.INSTANCE);

    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();

    static {
        // Id is part of primary key.
        builder.addKey((Field) ID);
        
        // Indexes.
        builder.createIndexFromPk();
        // Column order is portfolio, trade date, alive flag, transaction type. Queries that filter
        // on a leading subset, such as portfolio plus trade date, match this order.
        builder.createIndex("CASH_TRANSACTION_IDX1").add((Field) PORTFOLIO_ID).add((Field) TRADE_DATE).add((Field) ALIVE_FLAG).add((Field) TRANSACTION_TYPE_ID);
        // Single-column index on the transaction code.
        builder.createIndex("IDX_ATTR_TRAN_CASH_CODE").add((Field) CODE);
        // Indexes linked transaction first and trade date second, matching lookups of the
        // transactions linked to a given code.
        builder.createIndex("INDEX_ATTCA_LINKED_TR_IDX1").add((Field) LINKED_TRANSACTION).add((Field) TRADE_DATE);
        
        // Tells code that reads this type's additional data which field holds the creating user:
        // USER_ID, stored in column TECH_GUID.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, USER_ID);
        // Attaches the default audit settings to this type under the AuditInfo key.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
        
        // Both currency links use the ISO-code stringifier wrapped in a MoLinkStringifier, so they
        // render as currency codes rather than raw ids.
        FieldStringifiers.registerStringifier((Field) CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier((Field) REPORT_CURRENCY_ID, new MoLinkStringifier(REPORT_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        
        // The whole object is stringified with ID, because no naming field is used for this type.
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifierWithoutNamingField(ID));
        
        // Registers an undefined placeholder transaction with the builder.
        new MoTransac(-1, PortfolioType.ALL_PORTFOLIOS_ID, InstrumentType.ALL_INSTRUMENTS_ID, new Date(0), TTransactionTypeType.MO_UNDEFINED.getId(), TCurrencyType.UNDEFINED_CURRENCY);
    }
    
    /**
     * Writable managed object of this type. Its constructor fills the core fields and then
     * registers the object with the outer class's builder.
     */
    static class MoTransac extends WritableManagedObject {

        public MoTransac(int id, Integer ptfId, Integer instrId, Date date, Integer transactionTypeId, Integer currencyId) {
            // The superclass call binds the object to INSTANCE before any field is set.
            super(ATTRTransactionCashType.INSTANCE);
            set((Field) ID, id);
            set((Field) PORTFOLIO_ID, ptfId);
            set((Field) INSTRUMENT_ID, instrId);
            set((Field) TRADE_DATE, date);
            set((Field) SETTLEMENT_DATE, date);
            set((Field) TRANSACTION_TYPE_ID, transactionTypeId);
            set((Field) CURRENCY_ID, currencyId);
            set((Field) AT_STATUT_ID, TAttrStatutType.ENABLED);
            set((Field) ALIVE_FLAG, TAliveType.ALIVE_MO.getId());
            set((Field) HOLD_TYPE_ID, THoldingTypeType.DEFAULT_TYPE_ID);
            
            // Runs after every set call, so the builder receives a fully populated object. For the
            // placeholder built in the static block, that means id -1, the all-portfolios and
            // all-instruments ids, trade and settlement dates both new Date(0), the undefined
            // transaction type and the undefined currency.
            builder.add(this);
        }
        
    }

}
