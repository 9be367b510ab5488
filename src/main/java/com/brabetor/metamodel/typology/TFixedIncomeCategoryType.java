/*
 * Defines the fixed-income-category typology with two boolean flags, each non-null and defaulting
 * to false. It also has a nullable soft link to TKrdDamDefaultEffectType. After the language
 * instance is created, the static block seeds three rows: a -1 placeholder, Government (1) and
 * Corporate (2).
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.TKrdDamDefaultEffectType;

public class TFixedIncomeCategoryType {

  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TFixedIncomeCategory", "T_FIXED_INCOME_CATEGORY", "FIXED_INCOME_CATEGORY_ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();
  
  /**
   * Null is disallowed, so rows that leave this flag unset read as false rather than null.
   */
  public static final BooleanField IS_GOVERNMENT = FieldFactory.init(builder, "isGovernment", "IS_GOVERNMENT")
      .setNullAllowed(false).setDefaultValue(false).asBoolean();

  /**
   * No seed row sets this flag, so it is false on all three seeded rows.
   */
  public static final BooleanField IS_IRS = FieldFactory.init(builder, "isIRS", "IS_IRS").setNullAllowed(false).setDefaultValue(false)
      .asBoolean();

  /**
   * Null is allowed here, and none of the seed rows sets a value for it.
   */
  public static final LinkField KRD_DAM_DEFAULT_EFFECT = FieldFactory.init(builder, "krdDamDefaultEffect", "KRD_DAM_DEFAULT_EFFECT")
      .setNullAllowed(true).asSoftLink(TKrdDamDefaultEffectType.INSTANCE);

  /**
   * Ids of the seeded rows; the -1 placeholder has no constant of its own.
   */
  public static final Integer GOVERNMENT_ID = 1;

  public static final Integer CORPORATE_ID = 2;
  
  public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

  static {
    // Only the Government row sets its government flag; the other flags and the link take the
    // defaults above.
    builder.addInitialMo(-1, "-", "-", "-");
    // The last two arguments differ, "Government" against "Gouvernement", as they do for the
    // Corporate row.
    builder.addInitialMo(GOVERNMENT_ID, "Government", "Government", "Gouvernement").with(IS_GOVERNMENT, true);
    builder.addInitialMo(CORPORATE_ID, "Corporate", "Corporate", "Crédit");
  }

}
