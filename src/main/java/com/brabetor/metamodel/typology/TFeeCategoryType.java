/*
 * Defines the fee-category typology with a single seeded row, PRIMARY (-1). That row is added in a
 * field initializer, so the returned MoTTypoType handle is kept as a public constant. LG_INSTANCE
 * is declared before it, so the language instance already exists when the row is added.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFeeCategoryType {

  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TFeeCategory", "T_FEE_CATEGORY", "FEE_CATEGORY_ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();

  /**
   * A primitive int, unlike the boxed Integer ids of the sibling typologies.
   */
  public static final int PRIMARY = -1;

  public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithId("ID", 40);

  public static final MoTTypoType MO_PRIMARY_FEE_CATEGORY = builder.addInitialMo(PRIMARY, "PRIMARY", "Primary", "Principale");
}
