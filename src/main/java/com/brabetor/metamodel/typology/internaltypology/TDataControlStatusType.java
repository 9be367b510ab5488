/*
 * Defines the data control status typology type with three statuses and creates one MO per status
 * when the class loads. Its builder is public, so other classes can reach it directly.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TDataControlStatusType
{

   public static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TDataControlStatus");

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = builder.getIdField();

   public static final StringField EXT_CODE = builder.getExtCodeField();

   /**
    * Uses -1, which lies outside the positive range shared by OK (1) and KO (2).
    */
   public static final int NOT_LAUNCHED = -1;

   public static final int OK = 1;

   public static final int KO = 2;

   //MOS
   static
   {
      new MoTInternalTypology(builder, TDataControlStatusType.NOT_LAUNCHED, "notlaunched");
      new MoTInternalTypology(builder, TDataControlStatusType.OK, "ok");
      new MoTInternalTypology(builder, TDataControlStatusType.KO, "ko");
   }

}
