/*
 * Defines a metamodel object type named "Transaction" that is flagged as not stored in the
 * database, built field by field through one shared static ObjectTypeBuilder. Each public constant
 * is created by FieldFactory against that builder, pairing a property name with a column name,
 * optional null and default rules, and a value kind: integer, string, double, date, boolean, or a
 * link to another object type. Java runs static initializers in textual order, so the builder
 * exists before INSTANCE and every field, and the static block runs only once all fields exist.
 * That block makes ID the key, registers display stringifiers, attaches instrument-related
 * metadata and merges in extended fields. Two nested stringifiers turn the cash flag and the alive
 * flag into localized text.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.attrib.client.resources.ATRResource;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.sql.xml.FieldVisitorForTableModel;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TSettlementModeType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableColumnsProvider;

public class TransactionType  {

	/**
	 * Every field below is registered through this one builder, so its declaration must stay above
	 * all of them; the setNotInDatabase call is chained here so the flag is set before any field
	 * is added.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Transaction").setNotInDatabase();


	/**
	 * Read from the builder before any field is declared; PARENT_ID links back to it, so this line
	 * must stay above that field, because Java rejects a forward reference to a static field in an
	 * initializer.
	 */
	public final static ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Non-null integer identifier; the static block later registers it as the type's key, which is
	 * also why the extended-field merge skips key fields.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
														.setNullAllowed(false)
														.asInteger();
	
	/**
	 * Self-link to this same Transaction type and nullable, so a row may point to another
	 * transaction or to none.
	 */
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID")
														  .setNullAllowed(true)
														  .asLink(INSTANCE);
	/**
	 * asString(20) caps the code at 20 characters; CANCELLING_CODE and LINKED_TRANSACTION use the
	 * same limit.
	 */
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE")
													   .asString(20);
	public static final IntegerField TRANSACTION_ID = FieldFactory.init(builder, "transactionId", "TRANSACTION_ID")
																  .setNullAllowed(false)
																  .asInteger();
	
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
															 .asLink(PortfolioType.INSTANCE);

	public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID")
															  .asLink(ATTRInstrRefType.INSTANCE);
	
	
	/**
	 * Uses asSoftLink rather than asLink, although it targets the same instrument type as
	 * INSTRUMENT_ID.
	 */
	public static final LinkField CASH_INSTRUMENT_ID = FieldFactory.init(builder, "cashInstrumentId", "CASH_INSTRUMENT_ID")
																   .asSoftLink(ATTRInstrRefType.INSTANCE);
													
	public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID")
														 .asLink(UdGroupType.INSTANCE);

	/**
	 * No length is passed to asString here, while GROUP_NAME below is given 255.
	 */
	public static final StringField GROUP_CODE = FieldFactory.init(builder, "groupCode", "GROUP_CODE")
															 .asString();
	
	public static final StringField GROUP_NAME = FieldFactory.init(builder, "groupName", "GROUP_NAME")
															 .asString(255);
	public static final IntegerField GROUP_ORDER = FieldFactory.init(builder, "groupOrder", "GROUP_ORDER")
															   .setNullAllowed(true)
															   .asInteger();
	
	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE")
													 .asDate();
	public static final DateField SETTLEMENT_DATE = FieldFactory.init(builder, "settlementDate", "SETTLEMENT_DATE")
																.asDate();
	
	/**
	 * The property name and the column name differ here ("statutId" against "AT_STATUT_ID"), so
	 * code that looks fields up by column must use the prefixed name.
	 */
	public static final LinkField STATUT_ID = FieldFactory.init(builder, "statutId", "AT_STATUT_ID")
														  .setNullAllowed(true)
														  .asLink(TAttrStatutType.INSTANCE);
	public static final StringField CANCELLING_CODE = FieldFactory.init(builder, "cancellingCode", "CANCELLING_CODE")
																  .asString(20);
	public static final DateField ORIGINAL_BOOKING_DATE = FieldFactory.init(builder, "originalBookingDate", "ORIGINAL_BOOKING_DATE")
																	  .asDate();
	public static final BooleanField IS_CASH = FieldFactory.init(builder, "isCash", "IS_CASH")
														   .asBoolean();
	
	public static final LinkField TRANSACTION_TYPE_ID = FieldFactory.init(builder, "transactionTypeId", "TRANSACTION_TYPE_ID")
																	.setNullAllowed(true)
																	.asLink(TTransactionTypeType.INSTANCE);
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
															.setNullAllowed(true)
															.asLink(TCurrencyType.INSTANCE);
	public static final LinkField CATEGORY_TYPE_ID = FieldFactory.init(builder, "categoryTypeId", "CATEGORY_TYPE_ID")
																 .setNullAllowed(true)
																 .asLink(TTransactionCategoryType.INSTANCE);
	/**
	 * Defaults to the id of TAliveType.ALIVE_MO, yet still allows null; AliveStringifier below
	 * also reads null as alive, so both cases display the same.
	 */
	public static final LinkField ALIVE_FLAG = FieldFactory.init(builder, "aliveFlag", "ALIVE_FLAG")
														   .setNullAllowed(true)
														   .setDefaultValue(TAliveType.ALIVE_MO.getId())
														   .asSoftLink(TAliveType.INSTANCE);
	
	public static final DoubleField QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY")
														   .asDouble();
	/**
	 * Declared non-null, unlike most of the other typology links in this type.
	 */
	public static final LinkField REVALUATION_STATUS_ID = FieldFactory.init(builder, "revaluationStatusId", "REV_STATUS_ID")
																	  .setNullAllowed(false)
																	  .asLink(TRevaluationStatusType.INSTANCE);
	public static final LinkField HOLD_TYPE_ID = FieldFactory.init(builder, "holdTypeId", "HOLD_TYPE_ID")
															 .setNullAllowed(true)
															 .asLink(THoldingTypeType.INSTANCE);

	public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1")
															   .asString();
	public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2")
																.asString();
	public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3")
																.asString();
	public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4")
																.asString();
	public static final DoubleField FREE_VALUE_1 = FieldFactory.init(builder, "freeValue1", "FREE_VALUE_1")
															   .asDouble();
	
	public static final DoubleField FREE_VALUE_2 = FieldFactory.init(builder, "freeValue2", "FREE_VALUE_2")
															   .asDouble();
	
	public static final DoubleField FREE_VALUE_3 = FieldFactory.init(builder, "freeValue3", "FREE_VALUE_3")
															   .asDouble();

	public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1")
															.asDate();
	
	public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2")
															.asDate();
	
	public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3")
															.asDate();
	
	/**
	 * The default is set to null explicitly, so a new row carries no weighting rule until one is
	 * assigned.
	 */
	public static final LinkField WEIGHTING_RULE_ID = FieldFactory.init(builder, "weightingRuleId", "WEIGHTING_RULE_ID")
																  .setDefaultValue(null)
																  .setNullAllowed(true)
																  .asSoftLink(TTransactionWeightingRuleType.INSTANCE);
	
    /**
     * Column "ATCOR_ID" does not follow the property name, so check the column name before writing
     * queries against it.
     */
    public static final LinkField CORP_ACTION_ID = FieldFactory.init(builder, "corpActionId", "ATCOR_ID")
    															.setNullAllowed(true)
    															.asLink(ATTRCorpActionType.INSTANCE);
    
    public static final LinkField REPORT_CURRENCY_ID = FieldFactory.init(builder, "reportingCurId", "REPORT_CURRENCY_ID")
																   .setNullAllowed(true)
																   .asLink(TCurrencyType.INSTANCE);
    
    public static final DoubleField VALO_LOCAL = FieldFactory.init(builder, "valoLoc", "VALO_LOCAL")
    														 .asDouble();
    
    public static final DoubleField VALO_BASE = FieldFactory.init(builder, "valoBase", "VALO_BASE")
    														.asDouble();
    
    public static final DoubleField EXPO_LOCAL = FieldFactory.init(builder, "expoLoc", "EXPO_LOCAL")
    														 .asDouble();
    
    public static final DoubleField EXPO_BASE = FieldFactory.init(builder, "expoBase", "EXPO_BASE")
    														.asDouble();
    
    public static final DoubleField NET_VALUE_REPORT_CUR = FieldFactory.init(builder, "netReportCur", "NET_IN_REPORT_CUR")
    																   .asDouble();
    
	/**
	 * Declared with asCreationDate rather than asDate, which marks it as the record's creation
	 * timestamp for the metamodel.
	 */
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE")
			  												  .asCreationDate();

	/**
	 * Declared with asModificationDate, the counterpart of CREATION_DATE.
	 */
	public static final DateField REC_MODIF_DATE = FieldFactory.init(builder, "recModifDate", "REC_MODIF_DATE")
															   .asModificationDate();
	
	public static final DoubleField ST_NET_VALUE_SETTLT_CUR = FieldFactory.init(builder, "netSettlmentCur", "ST_NET_VALUE_SETTLT_CUR")
																	 	  .asDouble();
	public static final IntegerField ST_ORIGINAL_TRADE_ID = FieldFactory.init(builder, "originalTradeId", "ORIGINAL_TRADE_ID")
																	    .setNullAllowed(true)	
																	    .asInteger();

	public static final LinkField ST_PORTF_CURRENCY_ID = FieldFactory.init(builder, "portfCurId", "PORTF_CURRENCY_ID")
																	 .setNullAllowed(true)
																	 .asLink(TCurrencyType.INSTANCE);
	public static final DoubleField PRICE = FieldFactory.init(builder, "price", "PRICE")
														.asDouble();
	
	public static final DoubleField ST_ACCRUED_INT_RATE = FieldFactory.init(builder, "accruedIntRate", "ST_ACCRUED_INT_RATE")
																	  .asDouble();
	
	public static final DateField ST_VALUE_DATE = FieldFactory.init(builder, "valueDate", "ST_VALUE_DATE")
															  .asDate();
	public static final DateField ST_STOCK_CONTRIB_DATE = FieldFactory.init(builder, "stockContributDate", "ST_STOCK_CONTRIB_DATE")
																	  .asDate();
	public static final DoubleField ST_ACCRUED_INT_AMOUNT = FieldFactory.init(builder, "accruedIntAmount", "ST_ACCRUED_INT_AMOUNT")
																	    .asDouble();
	public static final DoubleField ST_ACCRUED_INT_AMOUNT_INSTR_CUR = FieldFactory.init(builder, "accruedIntAmountInstrCur", "ST_ACCRUED_INT_AMOUNT_INSTR_CUR")
																				   .asDouble();
	
	public static final StringField ST_SIGN = FieldFactory.init(builder, "sign", "ST_SIGN")
														  .asString(1,1);
	
	public static final LinkField ST_SETTLEMENT_MODE_ID = FieldFactory.init(builder, "settlementModeId", "ST_SETTLEMENT_MODE_ID")
														   			  .setNullAllowed(true)
														   			  .asLink(TSettlementModeType.INSTANCE);
	
	public static final LinkField ST_ACTOR_ID = FieldFactory.init(builder, "actorId", "ST_ACTOR_ID")
															.setNullAllowed(true)
															.asLink(ActorsType.INSTANCE);

	public static final LinkField ST_CUSTODIAN_ID = FieldFactory.init(builder, "custodianId", "ST_CUSTODIAN_T_ID")
																.setNullAllowed(true)
																.asLink(ThirdPartyType.INSTANCE);
	public static final LinkField ST_MARKET_LOCATION_ID = FieldFactory.init(builder, "marketLocationId", "ST_MARKET_ID")
																	   .setNullAllowed(true)
																	   .asLink(TMarketLocationType.INSTANCE);
	public static final LinkField ST_COUNTER_PART_ID = FieldFactory.init(builder, "counterPartId", "ST_COUNTERPART_T_ID")
																   .setNullAllowed(true)
																   .asLink(ThirdPartyType.INSTANCE);
	
	public static final DoubleField ST_COMMISSION = FieldFactory.init(builder, "commission", "ST_COMMISSION")
																.asDouble();
	
	/**
	 * The property is "vatMat" while the column is "ST_VAT_AMT"; both spellings are kept as
	 * written, so lookups by property and by column use different text.
	 */
	public static final DoubleField ST_VAT_MAT = FieldFactory.init(builder, "vatMat", "ST_VAT_AMT")
														     .asDouble();
	
	public static final DoubleField ST_PREMIUM_PORTF_CUR = FieldFactory.init(builder, "premiumPortfCur", "ST_PREMIUM_PORTF_CUR")
																	   .asDouble();
	
	public static final DoubleField ST_PREMIUM_INSTR_CUR = FieldFactory.init(builder, "premiumInstrCur", "ST_PREMIUM_INSTR_CUR")
																	   .asDouble();
	public static final DoubleField ST_UNIT_COST_PORTF_CUR = FieldFactory.init(builder, "unitCostPortfCur", "ST_UNIT_COST_PORTF_CUR")
																		 .asDouble();
	
	public static final DoubleField ST_UNIT_COST_INSTR_CUR = FieldFactory.init(builder, "unitCostInstrCur", "ST_UNIT_COST_INSTR_CUR")
																		 .asDouble();
	public static final LinkField ST_FEES_CURRENCY_ID = FieldFactory.init(builder, "feesCurId", "ST_FEES_CUR_ID")
																	.setNullAllowed(true)
																	.asLink(TCurrencyType.INSTANCE);
	
	public static final DoubleField ST_OTHER_FEES_QTY = FieldFactory.init(builder, "otherFeesQty", "ST_OTHER_FEES_QTY")
																	 .asDouble();
	
	public static final DoubleField ST_FEES_AMOUNT_SETTL_CUR = FieldFactory.init(builder, "feesAmntStltCur", "ST_FEES_AMNT_STLT_CUR")
																			.asDouble();
	
	public static final LinkField ST_BROKER_ID = FieldFactory.init(builder, "brokerId", "ST_BROKER_T_ID")
															 .setNullAllowed(true)
															 .asLink(ThirdPartyType.INSTANCE);
	
	public static final DoubleField ST_BROKER_FEE = FieldFactory.init(builder, "brokerFee", "ST_BROKER_FEE")
																.asDouble();
	
	public static final DoubleField ST_BROKER_FEES_RATE = FieldFactory.init(builder, "brokerFeesRate", "ST_BROKER_FEES_RATE")
																	  .asDouble();
	
	public static final DoubleField ST_CURRENCY_CROSS = FieldFactory.init(builder, "transCrossQuote", "CURRENCY_CROSS")
																	.asDouble();
	public static final DoubleField ST_SETTL_CURRENCY_CROSS = FieldFactory.init(builder, "transSettlementCross", "SETTL_CURRENCY_CROSS")
																		  .asDouble();
	
	public static final DoubleField ST_GROSS_VALUE_INSTR_CUR = FieldFactory.init(builder, "transTradeGrossIns", "ST_GROSS_VALUE_INSTR_CUR")
																		   .asDouble();
	public static final DoubleField ST_GROSS_VALUE_PORTF_CUR = FieldFactory.init(builder, "transTradeGrossPtf", "ST_GROSS_VALUE_PORTF_CUR")
																		   .asDouble();
	public static final DoubleField ST_GROSS_VALUE_SETTL_CUR = FieldFactory.init(builder, "transTradeGrossStl", "ST_GROSS_VALUE_SETTL_CUR")
																		   .asDouble();
	public static final DoubleField ST_GLOBAL_FEES = FieldFactory.init(builder, "transTradeGlobalFees", "ST_GLOBAL_FEES")
																 .asDouble();
	
	public static final DoubleField ST_PNL_INSTR_CUR = FieldFactory.init(builder, "transPnlInstr", "ST_PNL_INSTR_CUR")
																   .asDouble();
	public static final DoubleField ST_PNL_PORTF_CUR = FieldFactory.init(builder, "transPnlPortf", "ST_PNL_PORTF_CUR")
																   .asDouble();
	
	public static final StringField ST_ORDER_CODE = FieldFactory.init(builder, "transOrderCode", "ST_ORDER_CODE")
																.asString();
	
	/**
	 * Unlike the other currency links in this type, nullability is not set here, so it keeps
	 * whatever the builder applies by default.
	 */
	public static final LinkField ST_SETTL_CURRENCY_ID = FieldFactory.init(builder, "settlementCurrencyId", "ST_SETTLEMENT_CURRENCY_ID")
																	  .asLink(TCurrencyType.INSTANCE);
	/**
	 * Plain nullable integer with a null default, not a link, so no object type is attached to
	 * this id.
	 */
	public static final IntegerField ST_TRANSACTION_DERIVATIVE_ID = FieldFactory.init(builder, "transactionDerivativeId", "TRANSACTION_DERIVATIVE_ID")
																				.setNullAllowed(true)
																				.setDefaultValue(null)
																				.asInteger();
	
	public static final StringField LINKED_TRANSACTION = FieldFactory.init(builder, "linkedTransaction", "LINKED_TRANSACTION")
																	 .asString(20);
	
	public static final StringField CASH_BANK_ACCOUNT = FieldFactory.init(builder, "bankAccount", "TRANSACTION_BANK_ACCOUNT")
																    .setNullAllowed(true)
																    .asString();
	public static final LinkField CASH_THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "CASH_THIRD_PARTY_ID")
																    .setNullAllowed(true)
																    .asLink(ThirdPartyType.INSTANCE);
	
	/**
	 * Property "grossQty" maps to column "ATTCA_GROSS_QTY", a prefix that the other cash fields do
	 * not use.
	 */
	public static final DoubleField CASH_GROSS_QTY = FieldFactory.init(builder, "grossQty", "ATTCA_GROSS_QTY")
																 .asDouble();
	
	public static final DoubleField CASH_REPORT_CURRENCY_CROSS = FieldFactory.init(builder, "repCross", "CASH_REPORT_CURRENCY_CROSS")
																		     .asDouble();
	
	
	static {	
		// Done here rather than on the field declaration because the builder needs the ID field
		// object to exist first.
		builder.addKey(ID);
		
		// These registrations are global and keyed by field, so any display of these fields,
		// wherever it happens, uses the stringifiers set here once the class has loaded.
		FieldStringifiers.registerStringifier(IS_CASH, new IsCashStringifier());
		// Each of the five currency links (CURRENCY_ID, REPORT_CURRENCY_ID, ST_SETTL_CURRENCY_ID,
		// ST_FEES_CURRENCY_ID, ST_PORTF_CURRENCY_ID) gets its own MoLinkStringifier, built around
		// that same field and wrapping a CurrencyIsoCodeStringifier; a new currency link needs its
		// own line to be displayed the same way.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(REPORT_CURRENCY_ID, new MoLinkStringifier(REPORT_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(ST_SETTL_CURRENCY_ID, new MoLinkStringifier(ST_SETTL_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(ST_FEES_CURRENCY_ID, new MoLinkStringifier(ST_FEES_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(ST_PORTF_CURRENCY_ID, new MoLinkStringifier(ST_PORTF_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		
		// Attaches this type's instrument link and its date to the keys defined by
		// ATTRInstrumentTableColumnsProvider, so code that reads those keys from INSTANCE learns
		// which fields hold the instrument and the reference date.
		INSTANCE.registerAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_ID_FIELD, INSTRUMENT_ID);
		INSTANCE.registerAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_DATE_FIELD, DATE);
		// Runs last so that the extended fields are added after all the built-in fields above and
		// after the key is set.
		addExtendedFieldsToTransaction();
	}
	
	/**
	 * Merges the non-key fields of the extended model for ATTRTransactionType into this builder;
	 * when no extended type is registered, nothing is added and Transaction keeps only its
	 * declared fields.
	 */
	private static void addExtendedFieldsToTransaction() {
		// Returns null when the model has no extension for the portfolio transaction type, which
		// the check below handles.
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRTransactionType.INSTANCE);
		if(extendedType != null){
			for(Field extField: extendedType.getFieldsWithoutKeyFields()){
				// A fresh visitor wrapping the shared builder is created for each field;
				// safeVisitField dispatches on the field's own kind, so each extended field is
				// handled by its type.
				FieldVisitorForTableModel visitor = new FieldVisitorForTableModel(builder);
				extField.safeVisitField(visitor);
			}
		}
	}
	
	/**
	 * Registered for IS_CASH in the static block; renders the boolean as one of two localized
	 * labels instead of true or false.
	 */
	private static class IsCashStringifier implements MoStringifier {
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// The locale comes from the set being displayed, so the same row can render
			// differently under different locales.
			ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
			// Boolean.TRUE.equals avoids unboxing, so a null flag and false both fall through to
			// the "stock" label; only an explicit true yields "cash".
			if (Boolean.TRUE.equals(mo.get(IS_CASH))) {
				return resource.getBundleValue("Transaction.cash");
			}
			return resource.getBundleValue("Transaction.stock");
		}	
	}
	
	/**
	 * Public and not registered anywhere in this class; callers attach it themselves wherever an
	 * alive or not-alive label is wanted.
	 */
	public static class AliveStringifier implements MoStringifier {
		
		/**
		 * Both labels are resolved once when the class loads, through ATRResource, and not per
		 * call or per locale as IsCashStringifier does.
		 */
		private static final String ALIVE = ATRResource.getString("transaction.alive");
		private static final String NOT_ALIVE = ATRResource.getString("transaction.notAlive");
		
		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// A missing object is shown as not alive rather than failing.
			if(mo == null){
				return NOT_ALIVE;
			}
			Integer aliveFlag = mo.get(ALIVE_FLAG);
			// Only a non-null flag that differs from the ALIVE_MO id counts as not alive: a null
			// flag gives ALIVE, a flag equal to TAliveType.ALIVE_MO.getId() gives ALIVE, and any
			// other id gives NOT_ALIVE. This matches the default set on ALIVE_FLAG.
			if(aliveFlag != null && !TAliveType.ALIVE_MO.getId().equals(aliveFlag)){
				return NOT_ALIVE;
			}
			return ALIVE;
		}
		
	}
	
}
