/*
 * Defines a table type kept out of the database (setNotInDatabase) whose rows are read from
 * TreatmentDetailType records. Every field is declared through one shared builder. The static
 * block then registers the key, the underlying type, a provider that renders instrument, portfolio
 * and user columns by looking up related objects, and the mapping of each column to a generic
 * detail field or a computed expression. Java runs static initializers in textual order, so the
 * builder exists before any field and the static block sees every field already set. Initial table
 * instances are registered through a post-init hook on the builder.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.tablemodel.TableModelStringifierUtils;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.util.Locale;

public class SmsErrorTreatmentDetailTableType {

	/**
	 * Shared by every field initializer below; it must stay first, because static initializers run
	 * top to bottom and a field declared above it would find it null.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SmsErrorTreatmentDetailTable").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The only field explicitly declared non-nullable; the static block makes it the key and fills
	 * it from DETAIL_ID.
	 */
	public static final LongField ID = FieldFactory.init(builder, "id").setNullAllowed(false).asLong();

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId").asLink(PortfolioType.INSTANCE);

	/**
	 * Max lengths are taken from the source types' fields, so each string column is as wide as the
	 * value it displays.
	 */
	public static final StringField PORTFOLIO_CODE = FieldFactory.init(builder, "portfolioCode").asString(PortfolioType.CODE.getMaxLength());

	public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId").asLink(ATTRInstrRefType.INSTANCE);

	public static final StringField INSTRUMENT_CODE = FieldFactory.init(builder, "instrumentCode", "INSTRUMENT_CODE").asString(ATTRInstrumentType.CODE.getMaxLength());

	public static final LinkField INSTRUMENT_TYPE_ID = FieldFactory.init(builder, "instrumentTypeId").asLink(TInstrumentTypeType.INSTANCE);

	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate").asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate").asDate();

	public static final LinkField USER_ID = FieldFactory.init(builder, "userId").setNullAllowed(true).asLink(TechUserType.INSTANCE);

	public static final DoubleField EXCHANGE_RATE = FieldFactory.init(builder, "exchangeRate").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	public static final DoubleField NAV = FieldFactory.init(builder, "nav").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	/**
	 * Package-private: unlike the public fields above, only classes in this package can name these
	 * columns by constant.
	 */
	final static LinkField INSTRUMENT_CATEGORY_ID = FieldFactory.init(builder, "instrumentCategoryId").asLink(TInstrCategoryTypeType.INSTANCE);

	final static LinkField INSTRUMENT_CURRENCY_ID = FieldFactory.init(builder, "instrumentCurrencyId").asLink(TCurrencyType.INSTANCE);

	final static DoubleField BEGIN_STOCK = FieldFactory.init(builder, "beginStock").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField END_STOCK = FieldFactory.init(builder, "endStock").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField TRANSACTION_PURCHASE = FieldFactory.init(builder, "transactionPurchase").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField TRANSACTION_SALE = FieldFactory.init(builder, "transactionSale").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField TRANSACTION_TRANSFER = FieldFactory.init(builder, "transactionTransfer").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField TRANSACTION_FEES = FieldFactory.init(builder, "transactionFees").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField MOVEMENT_ACCRUED = FieldFactory.init(builder, "movementAccrued").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField VARIATION = FieldFactory.init(builder, "variation").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	final static DoubleField EXCESS_RETURN_WEIGHT = FieldFactory.init(builder, "excessReturnWeight").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	/**
	 * Private, so these columns are referenced only inside this class, by the stringifier provider
	 * and the column registrations.
	 */
	private final static StringField INSTRUMENT_FACTSET_CODE = FieldFactory.init(builder, "instrumentFactsetCode").asString(ATTRInstrumentType.FACTSET_CODE.getMaxLength());

	private final static StringField INSTRUMENT_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrumentExternalCode1").asString(ATTRInstrRefType.EXTERNAL_CODE_1.getMaxLength());

	private final static StringField INSTRUMENT_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrumentExternalCode2").asString(ATTRInstrRefType.EXTERNAL_CODE_2.getMaxLength());

	private final static StringField INSTRUMENT_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrumentExternalCode3").asString(ATTRInstrRefType.EXTERNAL_CODE_3.getMaxLength());

	/**
	 * WEIGHT has no detail field of its own; the static block computes it from
	 * EXCESS_RETURN_WEIGHT and NAV.
	 */
	public static final DoubleField WEIGHT = FieldFactory.init(builder, "weight").asDouble(DoubleFormat.DISPLAY_DOUBLE);

	static {
		builder.addKey(ID);

		// Rows of this type come from TreatmentDetailType objects; the column registrations below
		// say which of their fields back each column.
		TableModels.registerUnderlyingType(INSTANCE, TreatmentDetailType.INSTANCE);

		// For each column the provider chooses how a cell is rendered. The listed fields resolve a
		// related object from the row and show one of its attributes. Any other field falls back
		// to the description handler's default stringifier. No branch uses the locale, floor or
		// precision arguments.
		TableModels.registerFreeFieldProvider(INSTANCE, descriptionHandler -> new TableModels.FieldStringifierProviderAdapter() {

			@Override
			public MoStringifier getStringifier(final Field modelField, final Locale locale, final OpStringifierProperties.Floor floor,
					final OpStringifierProperties.ExternalPrecision externalPrecision) {
				// External codes are read from the instrument reference, with one branch per code
				// number.
				if (INSTRUMENT_EXTERNAL_CODE_1.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrRefFieldValue(moSet, indexes, ATTRInstrRefType.EXTERNAL_CODE_1);
				} else if (INSTRUMENT_EXTERNAL_CODE_2.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrRefFieldValue(moSet, indexes, ATTRInstrRefType.EXTERNAL_CODE_2);
				} else if (INSTRUMENT_EXTERNAL_CODE_3.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrRefFieldValue(moSet, indexes, ATTRInstrRefType.EXTERNAL_CODE_3);
				} else if (INSTRUMENT_CATEGORY_ID.equals(modelField)) {
					// Typology links (category, type, currency) show the typology's EXT_NAME
					// instead of the stored id.
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrumentTypologyFieldValue(moSet, indexes, ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID,
							TInstrCategoryTypeType.EXT_NAME);
				} else if (INSTRUMENT_ID.equals(modelField)) {
					// The instrument id column displays the instrument NAME, not its id.
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrumentFieldValue(moSet, indexes, ATTRInstrumentType.NAME);
				} else if (INSTRUMENT_CODE.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrumentFieldValue(moSet, indexes, ATTRInstrumentType.CODE);
				} else if (INSTRUMENT_FACTSET_CODE.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrumentFieldValue(moSet, indexes, ATTRInstrumentType.FACTSET_CODE);
				} else if (INSTRUMENT_TYPE_ID.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrumentTypologyFieldValue(moSet, indexes, ATTRInstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.EXT_NAME);
				} else if (INSTRUMENT_CURRENCY_ID.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getAttrInstrumentTypologyFieldValue(moSet, indexes, ATTRInstrumentType.CURRENCY_ID, TCurrencyType.EXT_NAME);
				} else if (PORTFOLIO_CODE.equals(modelField)) {
					// The portfolio code and name are both looked up through DETAIL_ID_2 of the
					// detail row, and the user name through DETAIL_ID_3. A change to which detail
					// id points at the portfolio or user has to be made in these branches too.
					return (moSet, indexes) -> TableModelStringifierUtils.getGenericFieldValue(moSet, indexes, PortfolioType.CODE, TreatmentDetailType.DETAIL_ID_2);
				} else if (PORTFOLIO_ID.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getGenericFieldValue(moSet, indexes, PortfolioType.NAME, TreatmentDetailType.DETAIL_ID_2);
				} else if (USER_ID.equals(modelField)) {
					return (moSet, indexes) -> TableModelStringifierUtils.getGenericFieldValue(moSet, indexes, TechUserType.NAME, TreatmentDetailType.DETAIL_ID_3);
				} else {
					// Fields with no branch of their own, such as the date and amount columns, get
					// the default stringifier.
					return descriptionHandler.getStringifier(modelField);
				}
			}
		});

		// Columns given a second argument take their value from that detail field. Each
		// one-argument column below has a branch in the provider above that supplies its value.
		TableModels.registerColumn(ID, TreatmentDetailType.DETAIL_ID);
		TableModels.registerColumn(PORTFOLIO_ID);
		TableModels.registerColumn(PORTFOLIO_CODE);
		TableModels.registerColumn(INSTRUMENT_ID);
		TableModels.registerColumn(INSTRUMENT_CODE);
		TableModels.registerColumn(INSTRUMENT_FACTSET_CODE);
		// Each external code column gets its header from ExternalCodeHeaderStringifier, given the
		// code number 1, 2 or 3.
		TableModels.registerColumn(INSTRUMENT_EXTERNAL_CODE_1).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTRUMENT_EXTERNAL_CODE_1, 1));
		TableModels.registerColumn(INSTRUMENT_EXTERNAL_CODE_2).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTRUMENT_EXTERNAL_CODE_2, 2));
		TableModels.registerColumn(INSTRUMENT_EXTERNAL_CODE_3).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTRUMENT_EXTERNAL_CODE_3, 3));
		TableModels.registerColumn(INSTRUMENT_CATEGORY_ID);
		TableModels.registerColumn(INSTRUMENT_TYPE_ID);
		TableModels.registerColumn(INSTRUMENT_CURRENCY_ID);
		TableModels.registerColumn(BEGIN_DATE, TreatmentDetailType.DETAIL_DATE_1);
		TableModels.registerColumn(END_DATE, TreatmentDetailType.DETAIL_DATE_2);
		TableModels.registerColumn(USER_ID);
		// Each amount column reads one numbered generic amount: begin stock from 1 and end stock
		// from 2, up to NAV from 11.
		TableModels.registerColumn(BEGIN_STOCK, TreatmentDetailType.DETAIL_AMOUNT_1);
		TableModels.registerColumn(END_STOCK, TreatmentDetailType.DETAIL_AMOUNT_2);
		TableModels.registerColumn(TRANSACTION_PURCHASE, TreatmentDetailType.DETAIL_AMOUNT_3);
		TableModels.registerColumn(TRANSACTION_SALE, TreatmentDetailType.DETAIL_AMOUNT_4);
		TableModels.registerColumn(TRANSACTION_TRANSFER, TreatmentDetailType.DETAIL_AMOUNT_5);
		TableModels.registerColumn(TRANSACTION_FEES, TreatmentDetailType.DETAIL_AMOUNT_6);
		TableModels.registerColumn(MOVEMENT_ACCRUED, TreatmentDetailType.DETAIL_AMOUNT_7);
		TableModels.registerColumn(VARIATION, TreatmentDetailType.DETAIL_AMOUNT_8);
		TableModels.registerColumn(EXCESS_RETURN_WEIGHT, TreatmentDetailType.DETAIL_AMOUNT_9);
		TableModels.registerColumn(EXCHANGE_RATE, TreatmentDetailType.DETAIL_AMOUNT_10);
		TableModels.registerColumn(NAV, TreatmentDetailType.DETAIL_AMOUNT_11);
		// Computed rather than read: excess return weight divided by NAV, so 0.5 over 2.0 gives a
		// weight of 0.25.
		TableModels.registerColumn(WEIGHT, Ops.div(Ops.ops(EXCESS_RETURN_WEIGHT), Ops.ops(NAV)));

		// Set last, so every column above is registered before the initial-instance hook is handed
		// to the builder.
		builder.postInit(SmsErrorTreatmentDetailTableInstances::registerAllInitialInstances);

	}
}
