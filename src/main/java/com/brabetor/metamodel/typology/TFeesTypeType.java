/*
 * Defines the fees-type typology, in which every row links through FEES_GROUP_ID to a row of
 * TFeesGroupTypeType. Reading TFeesGroupTypeType.INSTANCE for that link initializes the group
 * class first. Its group rows and id constants are therefore set up before this class seeds its
 * own. The static block adds a -1 default row, five fee types in the fees group and two taxes in
 * the tax group. It then adds English and French labels for ids 1 to 7.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFeesTypeType {

  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TFeesType", "T_FEES_TYPE", "FEES_TYPE_ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();

  /**
   * No default is set on this link, so each seed row below supplies its group id explicitly.
   */
  public static final LinkField FEES_GROUP_ID = FieldFactory.init(builder, "feesGroupId", "FEES_GROUP_ID")
          .asLink(TFeesGroupTypeType.INSTANCE);

  public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

  public static final Integer DEFAULT_TYPE_ID = -1;

  /**
   * Ids 1 to 5 are fee types and 6 to 7 are taxes; these constants are package-private, visible
   * only inside this package.
   */
  static final Integer MANAGEMENT_FEES_TYPE_ID = 1;
  static final Integer PERFORMANCE_FEES_TYPE_ID = 2;
  static final Integer CUSTODIAN_FEES_TYPE_ID = 3;
  static final Integer ADMINISTRATIVE_FEES_TYPE_ID = 4;
  static final Integer OTHER_FEES_TYPE_ID = 5;

  static final Integer WITHHOLDING_TAX_TYPE_ID = 6;
  static final Integer CAPITAL_GAIN_TAX_TYPE_ID = 7;

  static {
    // The link value is this class's DEFAULT_TYPE_ID, -1, which equals
    // TFeesGroupTypeType.DEFAULT_TYPE_ID, so the default fee type points at the default group row.
    builder.addInitialMo(DEFAULT_TYPE_ID, "-1", "-", "-").with(FEES_GROUP_ID, DEFAULT_TYPE_ID);

    builder.addInitialMo(MANAGEMENT_FEES_TYPE_ID, "MANAGEMENT_FEES", "Management Fees")
            .with(FEES_GROUP_ID, TFeesGroupTypeType.FEES_TYPE_ID);
    builder.addInitialMo(PERFORMANCE_FEES_TYPE_ID, "PERFORMANCE_FEES", "Performance Fees")
            .with(FEES_GROUP_ID, TFeesGroupTypeType.FEES_TYPE_ID);
    builder.addInitialMo(CUSTODIAN_FEES_TYPE_ID, "CUSTODIAN_FEES", "Custodian Fees")
            .with(FEES_GROUP_ID, TFeesGroupTypeType.FEES_TYPE_ID);
    builder.addInitialMo(ADMINISTRATIVE_FEES_TYPE_ID, "ADMINISTRATIVE_FEES", "Administrative Fees")
            .with(FEES_GROUP_ID, TFeesGroupTypeType.FEES_TYPE_ID);
    builder.addInitialMo(OTHER_FEES_TYPE_ID, "OTHER_FEES", "Other Fees")
            .with(FEES_GROUP_ID, TFeesGroupTypeType.FEES_TYPE_ID);

    // For example, withholding tax (id 6) links to group 2, TFeesGroupTypeType.TAX_TYPE_ID, while
    // ids 1 to 5 link to group 1.
    builder.addInitialMo(WITHHOLDING_TAX_TYPE_ID, "WITHHOLDING_TAX", "Withholding Tax")
            .with(FEES_GROUP_ID, TFeesGroupTypeType.TAX_TYPE_ID);
    builder.addInitialMo(CAPITAL_GAIN_TAX_TYPE_ID, "CAPITAL_GAIN_TAX", "Capital Gain Tax")
            .with(FEES_GROUP_ID, TFeesGroupTypeType.TAX_TYPE_ID);

    // The default row gets no language labels; each other id gets one English and one French row.
    builder.addLgMo(MANAGEMENT_FEES_TYPE_ID, "en", "Management Fees");
    builder.addLgMo(MANAGEMENT_FEES_TYPE_ID, "fr", "Frais de gestion");
    builder.addLgMo(PERFORMANCE_FEES_TYPE_ID, "en", "Performance Fees");
    builder.addLgMo(PERFORMANCE_FEES_TYPE_ID, "fr", "Frais de performance");
    builder.addLgMo(CUSTODIAN_FEES_TYPE_ID, "en", "Custodian Fees");
    builder.addLgMo(CUSTODIAN_FEES_TYPE_ID, "fr", "Frais de garde");
    builder.addLgMo(ADMINISTRATIVE_FEES_TYPE_ID, "en", "Administrative Fees");
    builder.addLgMo(ADMINISTRATIVE_FEES_TYPE_ID, "fr", "Frais d'administration");
    builder.addLgMo(OTHER_FEES_TYPE_ID, "en", "Other Fees");
    builder.addLgMo(OTHER_FEES_TYPE_ID, "fr", "Autres frais");

    builder.addLgMo(WITHHOLDING_TAX_TYPE_ID, "en", "Withholding Tax");
    builder.addLgMo(WITHHOLDING_TAX_TYPE_ID, "fr", "Prélèvement à la source");
    builder.addLgMo(CAPITAL_GAIN_TAX_TYPE_ID, "en", "Capital Gain Tax");
    builder.addLgMo(CAPITAL_GAIN_TAX_TYPE_ID, "fr", "Taxe sur la plus value");

  }
}
