/*
 * Defines a table-model object type that is not stored in the database (setNotInDatabase) and
 * describes one row of SMS shares error detail for a treatment. Its fields are laid over
 * TreatmentDetailType: dates and amounts are paired with generic detail fields, and portfolio,
 * instrument and user columns get their text from the stringifier provider factory at the end of
 * the file. Java runs static initializers in textual order, so the builder must be created first,
 * every field must be declared before the static block, and the block must register keys and
 * columns before postInit.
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

/**
 * The SMS shares error detail table
 */
public class SmsSharesErrorTreatmentDetailTableType {
  /**
   * Shared by every field initializer below and by the static block. It is declared first because
   * a field created before it would receive a null builder.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "SmsSharesErrorTreatmentDetailTable").setNotInDatabase();

  /**
   * The instance of {@link SmsSharesErrorTreatmentDetailTableType}.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * Mapping: ID.
   */
  public static final LongField ID = FieldFactory.init(builder, "id", "ID")
    .setNullAllowed(false).asLong();

  /**
   * Mapping: PORTFOLIO_ID Lnk( Portfolio ).
   */
  public static final LinkField PORTFOLIO_ID
    = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
    .asLink(PortfolioType.INSTANCE);

  /**
   * Mapping: PORTFOLIO_CODE.
   */
  public static final StringField PORTFOLIO_CODE = FieldFactory
    .init(builder, "portfolioCode", "PORTFOLIO_CODE")
    .asString(PortfolioType.CODE.getMaxLength());

  /**
   * Mapping: INSTRUMENT_ID Lnk( ATTRInstrRef ).
   */
  public static final LinkField INSTRUMENT_ID = FieldFactory
    .init(builder, "instrumentId", "INSTRUMENT_ID")
    .asLink(ATTRInstrRefType.INSTANCE);

  /**
   * Mapping: INSTRUMENT_CODE.
   */
  public static final StringField INSTRUMENT_CODE = FieldFactory
    .init(builder, "instrumentCode", "INSTRUMENT_CODE")
    .asString(ATTRInstrumentType.CODE.getMaxLength());

  /**
   * Mapping: INSTRUMENT_CATEGORY_ID Lnk( TInstrCategoryType ).
   */

  static final LinkField INSTRUMENT_CATEGORY_ID = FieldFactory
    .init(builder, "instrumentCategoryId", "INSTRUMENT_CATEGORY_ID")
    .asLink(TInstrCategoryTypeType.INSTANCE);

  /**
   * Mapping: INSTRUMENT_CURRENCY_ID Lnk( TCurrency ).
   */
  static final LinkField INSTRUMENT_CURRENCY_ID = FieldFactory
    .init(builder, "instrumentCurrencyId", "INSTRUMENT_CURRENCY_ID")
    .asLink(TCurrencyType.INSTANCE);

  /**
   * Mapping: INSTRUMENT_TYPE_ID Lnk( TInstrumentType ).
   */
  public static final LinkField INSTRUMENT_TYPE_ID = FieldFactory
    .init(builder, "instrumentTypeId", "INSTRUMENT_TYPE_ID")
    .asLink(TInstrumentTypeType.INSTANCE);

  /**
   * Mapping: BEGIN_STOCK.
   */
  static final DoubleField BEGIN_STOCK = FieldFactory
    .init(builder, "beginStock", "BEGIN_STOCK")
    .asDouble(DoubleFormat.DISPLAY_DOUBLE);

  /**
   * Mapping: BEGIN_DATE.
   */
  public static final DateField BEGIN_DATE
    = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
    .asDate();

  /**
   * Mapping: END_DATE.
   */
  public static final DateField END_DATE
    = FieldFactory.init(builder, "endDate", "END_DATE")
    .asDate();

  /**
   * Mapping: USER_ID Lnk( TechUser ).
   */
  public static final LinkField USER_ID
    = FieldFactory.init(builder, "userId", "USER_ID")
    .setNullAllowed(true).asLink(TechUserType.INSTANCE);

  /**
   * Mapping: END_STOCK.
   */
  static final DoubleField END_STOCK = FieldFactory
    .init(builder, "endStock", "END_STOCK")
    .asDouble(DoubleFormat.DISPLAY_DOUBLE);

  /**
   * Mapping: TRANSACTION_SUBSCRIPTION.
   */
  static final DoubleField TRANSACTION_SUBSCRIPTION = FieldFactory
    .init(builder, "transactionSubscription", "TRANSACTION_SUBSCRIPTION")
    .asDouble(DoubleFormat.DISPLAY_DOUBLE);

  /**
   * Mapping: TRANSACTION_REDEMPTION.
   */
  static final DoubleField TRANSACTION_REDEMPTION = FieldFactory
    .init(builder, "transactionRedemption", "TRANSACTION_REDEMPTION")
    .asDouble(DoubleFormat.DISPLAY_DOUBLE);

  /**
   * Mapping: VARIATION.
   */
  static final DoubleField VARIATION = FieldFactory
    .init(builder, "variation", "VARIATION")
    .asDouble(DoubleFormat.DISPLAY_DOUBLE);

  /**
   * Private and not exposed to other classes; it exists only as a column and as a key in the
   * stringifier provider. Its length limit is copied from ATTRInstrumentType.FACTSET_CODE so the
   * column matches its source field.
   */
  private static final StringField INSTRUMENT_FACTSET_CODE = FieldFactory.
      init(builder, "instrumentFactsetCode", "INSTRUMENT_FACTSET_CODE")
      .asString(ATTRInstrumentType.FACTSET_CODE.getMaxLength());

  /**
   * The three external-code columns take their maximum lengths from the matching ATTRInstrRefType
   * fields, not from ATTRInstrumentType.
   */
  private static final StringField INSTRUMENT_EXTERNAL_CODE_1 = FieldFactory.
      init(builder, "instrumentExternalCode1", "INSTRUMENT_EXTERNAL_CODE_1")
      .asString(ATTRInstrRefType.EXTERNAL_CODE_1.getMaxLength());

  private static final StringField INSTRUMENT_EXTERNAL_CODE_2 = FieldFactory.
      init(builder, "instrumentExternalCode2", "INSTRUMENT_EXTERNAL_CODE_2")
      .asString(ATTRInstrRefType.EXTERNAL_CODE_2.getMaxLength());

  private static final StringField INSTRUMENT_EXTERNAL_CODE_3 = FieldFactory.
      init(builder, "instrumentExternalCode3", "INSTRUMENT_EXTERNAL_CODE_3")
      .asString(ATTRInstrRefType.EXTERNAL_CODE_3.getMaxLength());

  static {
    // ID is the only key field of this type, which is also why it is declared with
    // setNullAllowed(false).
    builder.addKey(ID);

    // TreatmentDetailType is the underlying type. Columns registered below with a second argument
    // name the TreatmentDetailType field they stand for.
    TableModels.registerUnderlyingType(INSTANCE, TreatmentDetailType.INSTANCE);
    // The provider factory supplies the text for columns that have no TreatmentDetailType
    // counterpart. Every single-argument registerColumn call below has a matching branch in that
    // factory.
    TableModels.registerFreeFieldProvider(INSTANCE,
        getTreatmentDetailFieldStringifierProviderFactory());

    // The row identifier maps onto DETAIL_ID of the underlying treatment detail.
    TableModels.registerColumn(ID, TreatmentDetailType.DETAIL_ID);

    // Portfolio columns have no direct detail field; the provider reaches the portfolio through
    // DETAIL_ID_2.
    TableModels.registerColumn(PORTFOLIO_ID);
    TableModels.registerColumn(PORTFOLIO_CODE);
    TableModels.registerColumn(INSTRUMENT_ID);
    TableModels.registerColumn(INSTRUMENT_CODE);
    TableModels.registerColumn(INSTRUMENT_FACTSET_CODE);
    // registerColumn returns an object that accepts a header stringifier. Each external-code
    // column gets an ExternalCodeHeaderStringifier built from the same field and its number, 1, 2
    // or 3, and these numbers must stay aligned with the field names.
    TableModels
        .registerColumn(INSTRUMENT_EXTERNAL_CODE_1)
        .registerHeaderStringifier(
            new ExternalCodeHeaderStringifier(INSTRUMENT_EXTERNAL_CODE_1, 1));
    TableModels
        .registerColumn(INSTRUMENT_EXTERNAL_CODE_2)
        .registerHeaderStringifier(
            new ExternalCodeHeaderStringifier(INSTRUMENT_EXTERNAL_CODE_2, 2));
    TableModels
        .registerColumn(INSTRUMENT_EXTERNAL_CODE_3)
        .registerHeaderStringifier(
            new ExternalCodeHeaderStringifier(INSTRUMENT_EXTERNAL_CODE_3, 3));
    // Category, type and currency are shown through the instrument's typology links. They are
    // registered in a different order from their declarations, with type before currency.
    TableModels.registerColumn(INSTRUMENT_CATEGORY_ID);
    TableModels.registerColumn(INSTRUMENT_TYPE_ID);
    TableModels.registerColumn(INSTRUMENT_CURRENCY_ID);
    // The two dates map onto the first and second generic detail dates.
    TableModels.registerColumn(BEGIN_DATE, TreatmentDetailType.DETAIL_DATE_1);
    TableModels.registerColumn(END_DATE, TreatmentDetailType.DETAIL_DATE_2);
    // USER_ID is declared nullable. The provider resolves it through DETAIL_ID_3.
    TableModels.registerColumn(USER_ID);
    // The stock, subscription and redemption amounts map onto DETAIL_AMOUNT_1 to DETAIL_AMOUNT_4
    // in that order.
    TableModels.registerColumn(BEGIN_STOCK, TreatmentDetailType.DETAIL_AMOUNT_1);
    TableModels.registerColumn(END_STOCK, TreatmentDetailType.DETAIL_AMOUNT_2);
    TableModels.registerColumn(TRANSACTION_SUBSCRIPTION,
        TreatmentDetailType.DETAIL_AMOUNT_3);
    TableModels.registerColumn(TRANSACTION_REDEMPTION,
        TreatmentDetailType.DETAIL_AMOUNT_4);
    // VARIATION skips to DETAIL_AMOUNT_8; amounts 5 to 7 are not mapped by this type.
    TableModels.registerColumn(VARIATION, TreatmentDetailType.DETAIL_AMOUNT_8);

    // Registration of initial instances is deferred to the builder's post-init step and is passed
    // as a method reference, so it is not run inside this static block.
    builder.postInit(SmsSharesErrorTreatmentDetailTableInstances::registerAllInitialInstances);
  }

  /**
   * @return the {@link SmsSharesErrorTreatmentDetailTableType} stringifier
   *         provider factory
   */
  private static TableModels.FieldStringifierProviderFactory getTreatmentDetailFieldStringifierProviderFactory() {
    // The factory receives a descriptionHandler and returns an adapter that keeps it for the
    // fallback at the end of getStringifier.
    return descriptionHandler -> new TableModels.FieldStringifierProviderAdapter() {
      // None of the branches uses the locale, floor or precision arguments. Each returned lambda
      // reads from the detail object and the object set it is given when it is called.
      @Override
      public MoStringifier getStringifier(final Field modelField, final Locale locale,
                                          OpStringifierProperties.Floor floor,
                                          OpStringifierProperties.ExternalPrecision extPrecision) {
        // The instrument link column shows the instrument's NAME, not its identifier;
        // INSTRUMENT_CODE, just below, shows CODE through the same helper.
        if (INSTRUMENT_ID.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrumentFieldValue(detailMo, moSet, ATTRInstrumentType.NAME);
        }
        if (INSTRUMENT_CODE.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrumentFieldValue(detailMo, moSet, ATTRInstrumentType.CODE);
        }
        // FACTSET_CODE is read from the instrument, while the external codes below are read from
        // ATTRInstrRefType through a different helper.
        if (INSTRUMENT_FACTSET_CODE.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrumentFieldValue(detailMo, moSet, ATTRInstrumentType.FACTSET_CODE);
        }
        if (INSTRUMENT_EXTERNAL_CODE_1.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrRefFieldValue(detailMo, moSet, ATTRInstrRefType.EXTERNAL_CODE_1);
        }
        if (INSTRUMENT_EXTERNAL_CODE_2.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrRefFieldValue(detailMo, moSet, ATTRInstrRefType.EXTERNAL_CODE_2);
        }
        if (INSTRUMENT_EXTERNAL_CODE_3.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrRefFieldValue(detailMo, moSet, ATTRInstrRefType.EXTERNAL_CODE_3);
        }
        // The typology columns follow a link field on the instrument and then show the linked
        // object's EXT_NAME. For example, the currency column reads ATTRInstrumentType.CURRENCY_ID
        // and then TCurrencyType.EXT_NAME.
        if (INSTRUMENT_CATEGORY_ID.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrumentTypologyFieldValue(detailMo, moSet, ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID, TInstrCategoryTypeType.EXT_NAME);
        }
        if (INSTRUMENT_TYPE_ID.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrumentTypologyFieldValue(detailMo, moSet, ATTRInstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.EXT_NAME);
        }
        if (INSTRUMENT_CURRENCY_ID.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getAttrInstrumentTypologyFieldValue(detailMo, moSet, ATTRInstrumentType.CURRENCY_ID, TCurrencyType.EXT_NAME);
        }
        // PORTFOLIO_CODE and PORTFOLIO_ID both reach the portfolio through DETAIL_ID_2, but show
        // CODE and NAME respectively.
        if (PORTFOLIO_CODE.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getGenericFieldValue(detailMo, moSet, PortfolioType.CODE, TreatmentDetailType.DETAIL_ID_2);
        }
        if (PORTFOLIO_ID.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getGenericFieldValue(detailMo, moSet, PortfolioType.NAME, TreatmentDetailType.DETAIL_ID_2);
        }
        // The user column reaches the TechUser through DETAIL_ID_3 and shows its NAME.
        if (USER_ID.equals(modelField)) {
          return (detailMo, moSet) -> TableModelStringifierUtils.getGenericFieldValue(detailMo, moSet, TechUserType.NAME, TreatmentDetailType.DETAIL_ID_3);
        }

        // Every other field, such as ID, the dates and the amounts, falls through to the
        // description handler's default stringifier.
        return descriptionHandler.getStringifier(modelField);
      }
    };
  }
}
