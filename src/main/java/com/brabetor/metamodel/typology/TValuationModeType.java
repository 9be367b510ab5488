/*
 * Defines the valuation mode typology with unique codes of up to 20 characters, nullable names of
 * up to 40 characters and a translation table, seeded with a single placeholder entry under id -1.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * ValuationMode typology
 */
public class TValuationModeType {

   private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TValuationMode", "T_VALUATION_MODE", "VALUATION_MODE_ID");

   public static final ObjectType INSTANCE = builder.getObjectType();
   public static final IntegerField ID = builder.getIdField();
   public static final StringField EXT_CODE = builder.getExtCodeField();
   public static final StringField EXT_NAME = builder.getExtNameField();

   public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

   public static final Integer DEFAULT_MODE = -1;

   static {
      // Uses the translating overload, which writes "-" as both en and fr names through the
      // translation builder, so LG_INSTANCE must already be initialized above this block.
      builder.addInitialMo(DEFAULT_MODE, "-", "-", "-");
   }

}
