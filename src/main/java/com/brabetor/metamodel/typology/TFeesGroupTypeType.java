/*
 * Defines the fees-group typology with three seeded rows: a -1 default, fees (1) and tax (2). Each
 * row's id is held in an Integer constant.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFeesGroupTypeType {

  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TFeesGroupType", "T_FEES_GROUP_TYPE", "T_FEES_GROUP_TYPE_ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();

  public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithId("FEES_GROUP_TYPE_ID", 40);

  public static final Integer DEFAULT_TYPE_ID = -1;

  public static final Integer FEES_TYPE_ID = 1;
  /**
   * Package-private; TFeesTypeType links its withholding and capital gain tax rows to this id.
   */
  static final Integer TAX_TYPE_ID = 2;

  static {
    // The default row's code is the string "-1" while its two labels are "-".
    builder.addInitialMo(DEFAULT_TYPE_ID, "-1", "-", "-");
    builder.addInitialMo(FEES_TYPE_ID, "FEES", "Fees", "Frais");
    builder.addInitialMo(TAX_TYPE_ID, "TAX", "Tax", "Taxe");
  }
}
