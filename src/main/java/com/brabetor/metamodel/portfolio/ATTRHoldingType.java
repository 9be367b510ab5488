/*
 * Defines the "ATTRHolding" object type, stored in table ATTR_HOLDING, and adds helpers that warn
 * when holdings carry a simulation date. A private static builder collects every field definition:
 * links to portfolio, instrument, currencies and typology types, and numeric, date and free-text
 * columns. The static block then sets the composite key, index, foreign key, audit mapping, extra
 * metadata and display stringifiers on the finished type. The logSimulationDateUsage overloads all
 * end in one private method. It logs a warning for a portfolio name and holding date pair only if
 * that pair is not yet in a caller-supplied set.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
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
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.functions.audit.ATTRAuditHoldingType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.audit.AttrHoldingAuditInfo;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationMethodTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableColumnsProvider;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class ATTRHoldingType {
    /**
     * Must stay the first static field, because every field initializer below passes it to init
     * and Java runs static initializers in textual order; a field declared above it would receive
     * a null builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRHolding")
    .setTableName("ATTR_HOLDING")
    .asDocumentable(DocCategory.PORTFOLIO);
    /**
     * Shared type handle that the static block uses to register additional data, audit and the
     * type stringifier, and that other types link to.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /** id du portefeuille (champ indéxé) */
    public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "ATPTF_ID")
    .asLink(PortfolioType.INSTANCE);

    /** id de l'instrument (champ indéxé) */
    public static final LinkField INSTR_ID =
        init(builder, "instrId", "ATINS_ID")
        .asLink(InstrumentType.INSTANCE);

    /** date de valorisation du portefeuille (champ indéxé) */
    public static final DateField DATE =
        init(builder, "date", "ATHOL_VALUATION_DATE")
        .setNullAllowed(false)
        .asDate();

    /** ID du type de position */
    public static final LinkField HOLD_TYPE_ID =
        init(builder, "holdTypeId", "HOLD_TYPE_ID")
        .asSoftLink(THoldingTypeType.INSTANCE);

    /** Quantité */
    public static final DoubleField QUANTITY =
        init(builder, "quantity", "ATHOL_QUANTITY")
        .asDouble();

    /** Cross Cur */
    public static final DoubleField CROSS_CUR =
        init(builder, "crossCur", "ATHOL_CROSS_CUR")
        .asDouble();

    /** valorisation en devise de l'instr */
    public static final DoubleField VALUE_IN_INSTR_CUR =
        init(builder, "valuInInstrCur", "ATHOL_VALUATION_INSTR_CUR")
        .asDouble();

    /** montant valorisation en devise du portf */
    public static final DoubleField VALUE_IN_PORTF_CUR =
        init(builder, "valuInPortfCur", "ATHOL_VALUATION_PORTF_CUR")
        .asDouble();

    /** exposition en devise instr */
    public static final DoubleField EXP_IN_INSTR_CUR =
        init(builder, "expInInstrCur", "ATHOL_EXP_INSTR_CUR")
        .asDouble();

    /** exposition en devise portf */
    public static final DoubleField EXP_IN_PORTF_CUR =
        init(builder, "expInPortfCur", "ATHOL_EXP_PORTF_CUR")
        .asDouble();

    /** intérêt couru en devise de l'instrument */
    public static final DoubleField INT_AMOUNT_INSTR_CUR =
        init(builder, "intAmountInstrCur", "ATHOL_INT_AMOUNT_INSTR_CUR")
        .asDouble();

    /** intérêt couru en devise du portefeuille */
    public static final DoubleField INT_AMOUNT_PORTF_CUR =
        init(builder, "intAmountPortfCur", "ATHOL_INT_AMOUNT_PORTF_CUR")
        .asDouble();

    public static final DoubleField PNL_INSTR_CUR =
        init(builder, "pnlInstrCur", "ATHOL_PNL_INSTR_CUR")
        .asDouble();

    public static final DoubleField PNL_PORTF_CUR =
        init(builder, "pnlPortfCur", "ATHOL_PNL_PORTF_CUR")
        .asDouble();

    public static final DoubleField AVRG_COST_INSTR_CUR =
        init(builder, "avrgCostInstrCur", "ATHOL_AVRG_COST_INSTR_CUR")
        .asDouble();

    public static final DoubleField AVRG_COST_PORTF_CUR =
        init(builder, "avrgCostPortfCur", "ATHOL_AVRG_COST_PORTF_CUR")
        .asDouble();

    public static final DoubleField PRICE =
        init(builder, "price", "ATHOL_PRICE")
        .asDouble();

    public static final DoubleField ACCRUED_INT_RATE =
        init(builder, "accruedIntRate", "ATHOL_ACCRUED_INT_RATE")
        .asDouble();

    public static final DateField QUOTE_OFFICIAL_DATE =
        init(builder, "quoteOfficialDate", "ATHOL_QUOTE_OFFICIAL_DATE")
        .asDate();

    public static final DoubleField UNIT_COST_PORTF_CUR =
        init(builder, "unitCostPortfCur", "ATHOL_UNIT_COST_PORTF_CUR")
        .asDouble();

    private static final DoubleField EXP_WEIGHT = init(builder, "expWeight", "ATHOL_EXP_WEIGHT").asDouble();
    private static final DoubleField CASH_WEIGHT = init(builder, "cashWeight", "ATHOL_CASH_WEIGHT").asDouble();

    //Cout unitaire en devise instrument
    public static final DoubleField UNIST_COST_INSTR_CUR =
            init(builder, "unistCostInstrCur", "ATHOL_UNIT_COST_INSTR_CUR").asDouble();

    //Delta
    public static final DoubleField INSTR_DELTA = init(builder, "instrDelta", "ATHOL_INSTR_DELTA").asDouble();

    //Devise du portefeuille
    public static final LinkField PORTF_CUR_ID = init(builder, "portfCurId", "PORTF_CUR_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);

    //Taux actuariel du sous-jacent
    public static final DoubleField INSTR_YTM = init(builder, "instrYtm", "ATHOL_INSTR_YTM").asDouble();

    //Methode de valorisation
    private static final LinkField VALUATION_METHOD_TYPE_ID =
            init(builder, "valuationMethodTypeId", "VALUATION_METHOD_TYPE_ID")
                    .setNullAllowed(true)
                    .asLink(TValuationMethodTypeType.INSTANCE);

    //Prime
    public static final DoubleField PREMIUM_PORTF_CUR = init(builder, "premiumPortfCur", "ATHOL_PREMIUM_PORTF_CUR").asDouble();

    // champs libres Date
    public static final DateField FREE_DATE_1 = init(builder, "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = init(builder, "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = init(builder, "freeDate3", "FREE_DATE_3").asDate();
    public static final DateField FREE_DATE_4 = init(builder, "freeDate4", "FREE_DATE_4").asDate();
    public static final DateField FREE_DATE_5 = init(builder, "freeDate5", "FREE_DATE_5").asDate();

    // champs libres valeur
    public static final DoubleField FREE_VALUE_1 = init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
    public static final DoubleField FREE_VALUE_2 = init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
    public static final DoubleField FREE_VALUE_3 = init(builder, "freeValue3", "FREE_VALUE_3").asDouble();
    public static final DoubleField FREE_VALUE_4 = init(builder, "freeValue4", "FREE_VALUE_4").asDouble();
    public static final DoubleField FREE_VALUE_5 = init(builder, "freeValue5", "FREE_VALUE_5").asDouble();

    // champs libres texte
    public static final StringField FREE_CARAC_1 = init(builder, "freeCarac1", "FREE_CARAC_1").asString();
    public static final StringField FREE_CARAC_2 = init(builder, "freeCarac2", "FREE_CARAC_2").asString();
    public static final StringField FREE_CARAC_3 = init(builder, "freeCarac3", "FREE_CARAC_3").asString();
    public static final StringField FREE_CARAC_4 = init(builder, "freeCarac4", "FREE_CARAC_4").asString();
    public static final StringField FREE_CARAC_5 = init(builder, "freeCarac5", "FREE_CARAC_5").asString();

    //Marché
    private static final LinkField MARKET_LOCATION_ID =
        init(builder, "marketLocationId", "MARKET_ID")
        .setNullAllowed(true)
        .asLink(TMarketLocationType.INSTANCE);

    /** id de la devise de valorisation de l'instrument */
    public static final LinkField INSTR_CUR_ID =
        init(builder, "instrCurId", "INSTR_CUR_ID")
        .setNullAllowed(true)
        .asLink(TCurrencyType.INSTANCE);

    /** Source de la position */
    public static final LinkField SOURCE_HOLDING_ID =
        init(builder, "sourceHoldingId", "ATHOL_SOURCE_HOLDING_ID")
        .setNullAllowed(true)
        .setDefaultValue(-1)
        .asLink(TSourceHoldingType.INSTANCE);

    //Cotation du sous-jacent
    public static final DoubleField UNDER_INSTR_QUOTE = init(builder, "underInstrQuote", "ATHOL_UNDER_INSTR_QUOTE").asDouble();

    //Prime
    private static final DoubleField PREMIUM_INSTR_CUR = init(builder, "premiumInstrCur", "ATHOL_PREMIUM_INSTR_CUR").asDouble();

    /** id du statut */
    public static final LinkField STATUT_ID =
        init(builder, "statutId", "AT_STATUT_ID")
        .setNullAllowed(true)
        .asLink(TAttrStatutType.INSTANCE);

    /**
     * A holding whose revaluation status is not set starts at TRevaluationStatusType.UNDEFINED
     * rather than at an empty link.
     */
    public static final LinkField REVALUATION_STATUS_ID =
        init(builder, "revaluationStatusId", "REV_STATUS_ID")
        .setDefaultValue(TRevaluationStatusType.UNDEFINED)
        .asLink(TRevaluationStatusType.INSTANCE);

    /**
     * Filled with the creating technical user; the static block registers this field under
     * TechUserType.CREATION_USER_FIELD_KEY so that generic code can locate it.
     */
    public final static LinkField USER_ID =
        init(builder, "userId", "TECH_GUID").asLink(TechUserType.INSTANCE);

    /** Creation date */
    public final static DateField CREATION_DATE =
        init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();

    /**
     * Modification date
     */
    public static final DateField MODIF_DATE =
        init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

    /** Simulation date of the holding */
    public static final DateField SIMULATION_DATE =
            init(builder, "simulationDate", "ATHOL_SIMULATION_DATE")
                    .setDefaultValue(null)
                    .asDate();

    /** Hedged share class of this holding */
    public static final LinkField HEDGED_SHARE_ID =
            init(builder, "hedgedShareId", "ATHOL_HEDGED_SHARE")
                .setNullAllowed(true)
                .asLink(PortfolioShareClassType.INSTANCE);

    public static final int HOLDING_MAX_DAYS_OFFSET = 35;

    static {

        // The primary key is the four-part tuple of portfolio, valuation date, instrument and
        // holding type, so one instrument can appear in a portfolio on one date once per holding
        // type. createIndexFromPk comes after these calls because it builds the index from the
        // keys added so far.
        builder.addKey(PORTFOLIO_ID);
        builder.addKey(DATE);
        builder.addKey(INSTR_ID);
        builder.addKey(HOLD_TYPE_ID);
        builder.createIndexFromPk();
        // A database foreign key is declared to the holding type table even though HOLD_TYPE_ID is
        // defined as a soft link, so a row whose holding type id has no match is refused at the
        // database level.
        builder.createForeignKey(HOLD_TYPE_ID, THoldingTypeType.ID);

        //Ajout du user de création
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, USER_ID);
        // Attaches holding-specific audit information under AuditInfo.ID, next to the audit type
        // registration below.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AttrHoldingAuditInfo());
        // Exposes INSTR_ID under the instrument column provider's key, so instrument-related table
        // columns can find which field holds the instrument link on a holding.
        INSTANCE.registerAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_ID_FIELD, INSTR_ID);

        // Audit rows are matched to holdings through these mappings; they cover the same four
        // fields as the primary key, so a new key field needs its own mapping here as well.
        AuditUtils.registerAudit(INSTANCE, ATTRAuditHoldingType.INSTANCE)
            .addKeyMapping(DATE, ATTRAuditHoldingType.ATHOL_VALUATION_DATE)
            .addKeyMapping(PORTFOLIO_ID, ATTRAuditHoldingType.ATPTF_ID)
            .addKeyMapping(INSTR_ID, ATTRAuditHoldingType.ATINS_ID)
            .addKeyMapping(HOLD_TYPE_ID, ATTRAuditHoldingType.HOLD_TYPE_ID);

        // Both currency links are displayed as ISO codes: MoLinkStringifier resolves the linked
        // currency and hands it to CurrencyIsoCodeStringifier.
        FieldStringifiers.registerStringifier(PORTF_CUR_ID, new MoLinkStringifier(PORTF_CUR_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier(INSTR_CUR_ID, new MoLinkStringifier(INSTR_CUR_ID, new CurrencyIsoCodeStringifier()));
        // A holding is displayed as "portfolio - instrument - date", with the holding type name
        // added as a fourth part for any non-default type. For example, a default-type holding
        // gives three parts, while a holding with another type id gives four, ending with that
        // type's own display text.
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                String portfName = getPortfName(mo, moSet);
                String instrName = getInstrName(mo, moSet);

                // The constant is on the left of equals, so a null holding type does not throw
                // here; it falls into the four-part branch and its name is looked up.
                if (THoldingTypeType.DEFAULT_TYPE_ID.equals(mo.get(ATTRHoldingType.HOLD_TYPE_ID))) {
                    return String.format("%s - %s - %s", portfName, instrName, DateUtils.format(mo.get(ATTRHoldingType.DATE)));
                } else {
                    String holdingTypeName = getHoldingTypeName(mo, moSet);
                    return String.format("%s - %s - %s - %s", portfName, instrName, DateUtils.format(mo.get(ATTRHoldingType.DATE)), holdingTypeName);
                }
            }

            private String getPortfName(ManagedObject mo, ReadOnlyMoSet moSet) {
                // The portfolio is reached through its link in the same moSet and rendered by the
                // portfolio type's registered stringifier, so changing that stringifier also
                // changes this label.
                ManagedObject portfMo = MoLinkUtils.findTargetMo(mo, PORTFOLIO_ID, moSet);
                MoStringifier portfStringifier = TypeStringifiers.getStringifier(PortfolioType.INSTANCE);

                return portfStringifier.toString(portfMo, moSet);
            }

            private String getInstrName(ManagedObject mo, ReadOnlyMoSet moSet) {
                // The instrument is not resolved through the INSTR_ID link target. A single key
                // for ATTRInstrRefType is built from the same id and looked up in moSet, and that
                // type's stringifier renders the result.
                Integer instrId = mo.get(INSTR_ID);
                ManagedObject instrRefMo = moSet.findMo(KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, instrId));
                MoStringifier instrRefStringifier = TypeStringifiers.getStringifier(ATTRInstrRefType.INSTANCE);

                return instrRefStringifier.toString(instrRefMo, moSet);
            }

            // Only called for non-default holding types; it resolves the linked holding type in
            // moSet and formats it with that type's registered stringifier.
            private String getHoldingTypeName(ManagedObject mo, ReadOnlyMoSet moSet) {
                ManagedObject holdingTypeMo = MoLinkUtils.findTargetMo(mo, HOLD_TYPE_ID, moSet);
                MoStringifier holdingTypeStringifier = TypeStringifiers.getStringifier(THoldingTypeType.INSTANCE);

                return holdingTypeStringifier.toString(holdingTypeMo, moSet);
            }
        });
    }

    /**
     * Uses a fresh empty set, so repeats are suppressed only among the holdings of this one call.
     * Pass your own set through the four-argument overload to suppress repeats across several
     * calls.
     */
    public static void logSimulationDateUsage(List<ManagedObject> holdingMos, TechnicalMessageHandler messageHandler, String portfolioName){
        logSimulationDateUsage(holdingMos, messageHandler, portfolioName, new HashSet<KeyPair>());
    }

    /**
     * Holdings without a simulation date are skipped, and the holding's valuation DATE, not the
     * simulation date, is what gets reported. The set is changed in place: each pair that triggers
     * a warning is added, so a set reused across portfolios or batches keeps later calls from
     * warning again.
     */
    public static void logSimulationDateUsage(List<ManagedObject> holdingMos, TechnicalMessageHandler messageHandler, String portfolioName, Set<KeyPair> ptfNameAndHoldingDateWithSimulationDate) {
        for (ManagedObject holdingMo : holdingMos) {
            if(holdingMo.get(SIMULATION_DATE) != null) {
                logSimulationDateUsage(messageHandler, portfolioName, holdingMo.get(DATE), ptfNameAndHoldingDateWithSimulationDate);
            }
        }
    }

    /**
     * Logs a warning once per portfolio and holding date when a simulation date is set.
     */
    public static void logSimulationDateUsage(Date simulationDate, TechnicalMessageHandler messageHandler, String portfolioName, Date holdingDate, Set<KeyPair> ptfNameAndHoldingDateWithSimulationDate){
        // With no simulation date nothing is logged and the set is left unchanged.
        if(simulationDate == null){
            return;
        }

        logSimulationDateUsage(messageHandler, portfolioName, holdingDate, ptfNameAndHoldingDateWithSimulationDate);
    }

    private static void logSimulationDateUsage(TechnicalMessageHandler messageHandler, String portfolioName, Date holdingDate, Set<KeyPair> ptfNameAndHoldingDateWithSimulationDate) {
        // The key is the portfolio name plus holding date only, so several instruments or holding
        // types of one portfolio on one date produce a single warning. For example, three
        // simulated holdings of portfolio "A" on the same date log once.
        KeyPair keyPair =  new KeyPair(portfolioName, holdingDate);
        // Lookup relies on KeyPair being usable as a set element by value; a pair already present
        // means this portfolio and date were warned about earlier with the same set.
        if(ptfNameAndHoldingDateWithSimulationDate.contains(keyPair)){
            return;
        }

        // The message key is resolved by the message handler; its two placeholders receive the
        // portfolio name and the holding date.
        messageHandler.log(Message.warning("msg.simulated.holding.used")
                .set("PORTFOLIO_NAME", portfolioName)
                .set("HOLDING_DATE", holdingDate));

        // The pair is recorded only after the log call returns, so if logging throws, the pair is
        // not marked and a later call will try to warn again.
        ptfNameAndHoldingDateWithSimulationDate.add(keyPair);
    }
}
