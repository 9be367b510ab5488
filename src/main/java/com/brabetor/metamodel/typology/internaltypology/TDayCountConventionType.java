/*
 * Defines the day count convention typology type with two public MOs, both built when the class
 * loads.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TDayCountConventionType
{

   private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TDayCountConvention", 40);

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = builder.getIdField();

   public static final StringField EXT_CODE = builder.getExtCodeField();

   /**
    * The IDs run opposite to declaration order: 30/360 is 1 and Act/360 is 0, and each is paired
    * with its label as the ext code.
    */
   private static final int CONVENTION_30_360 = 1;

   private static final int CONVENTION_ACT_360 = 0;

   //MOS
   public static final MoTInternalTypology MO_CONVENTION_30_360 = new MoTInternalTypology(builder, CONVENTION_30_360, "30/360");

   public static final MoTInternalTypology MO_CONVENTION_ACT_360 = new MoTInternalTypology(builder, CONVENTION_ACT_360, "Act/360");

}
