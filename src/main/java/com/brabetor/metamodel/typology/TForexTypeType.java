/*
 * Defines the forex-type typology with the standard id, external code and external name fields and
 * a language instance. It seeds only a -1 placeholder row and exposes no id constants.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TForexTypeType {

  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TForexType", "T_FOREX_TYPE", "FOREX_TYPE_ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();

  public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

  static {
    builder.addInitialMo(-1, "-", "-", "-");
  }
}
