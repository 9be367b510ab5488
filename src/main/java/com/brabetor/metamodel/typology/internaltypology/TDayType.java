/*
 * Defines the day-of-week typology type directly on ObjectTypeBuilder, marked as not stored in the
 * database, as a typology and as a system type, and creates one MO per weekday. isEndOfWeek checks
 * a date's weekday against a stored weekday ID. It bridges this type's Monday-first numbering and
 * Calendar's Sunday-first numbering.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TDayType
{

   /**
    * Unlike the sibling typologies, this type declares its own ID and EXT_CODE fields below
    * instead of taking them from a typology builder.
    */
   private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TDayType")
.setNotInDatabase().setAsTypology().setAsSystem();

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

   public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString();

   /**
    * IDs run from 1 for Monday to 7 for Sunday, while Calendar.DAY_OF_WEEK runs from 1 for Sunday
    * to 7 for Saturday, so the two values cannot be compared directly.
    */
   public static final int MONDAY_ID = 1;

   public static final int TUESDAY_ID = 2;

   public static final int WEDNESDAY_ID = 3;

   public static final int THURSDAY_ID = 4;

   public static final int FRIDAY_ID = 5;

   public static final int SATURDAY_ID = 6;

   public static final int SUNDAY_ID = 7;

   static
   {
      // ID becomes the key and EXT_CODE both the naming field and the code field. Ordering follows
      // ID, so MOs sort Monday to Sunday.
      builder.addKey(ID);
      TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
      TypeStringifiers.setCodeField(builder, EXT_CODE);
      Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
      //MOS
      new MoTInternalTypology(builder, MONDAY_ID, "monday");
      new MoTInternalTypology(builder, TUESDAY_ID, "tuesday");
      new MoTInternalTypology(builder, WEDNESDAY_ID, "wednesday");
      new MoTInternalTypology(builder, THURSDAY_ID, "thursday");
      new MoTInternalTypology(builder, FRIDAY_ID, "friday");
      new MoTInternalTypology(builder, SATURDAY_ID, "saturday");
      new MoTInternalTypology(builder, SUNDAY_ID, "sunday");
   }

   /**
    * Returns false when the weekday ID is null. Otherwise it returns true only when the date's
    * weekday, read in the default time zone, is the one the ID encodes.
    */
   public static boolean isEndOfWeek(Date calculDate, Integer endOfWeekDayType)
   {
      if (endOfWeekDayType == null)
      {
         return false;
      }
      int endOfWeekDayId = endOfWeekDayType;
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(calculDate);
      int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

      // Each branch pairs a Calendar constant with this type's ID. For example, a Friday gives
      // DAY_OF_WEEK 6, which matches only FRIDAY_ID 5, and an ID outside 1 to 7 never matches.
      if (Calendar.MONDAY == dayOfWeek && MONDAY_ID == endOfWeekDayId)
      {
         return true;
      }
      if (Calendar.TUESDAY == dayOfWeek && TUESDAY_ID == endOfWeekDayId)
      {
         return true;
      }
      if (Calendar.WEDNESDAY == dayOfWeek && WEDNESDAY_ID == endOfWeekDayId)
      {
         return true;
      }
      if (Calendar.THURSDAY == dayOfWeek && THURSDAY_ID == endOfWeekDayId)
      {
         return true;
      }
      if (Calendar.FRIDAY == dayOfWeek && FRIDAY_ID == endOfWeekDayId)
      {
         return true;
      }
      if (Calendar.SATURDAY == dayOfWeek && SATURDAY_ID == endOfWeekDayId)
      {
         return true;
      }
      if (Calendar.SUNDAY == dayOfWeek && SUNDAY_ID == endOfWeekDayId)
      {
         return true;
      }
      return false;
   }
}
