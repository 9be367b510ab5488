/*
 * Declares the CALENDAR table as an ObjectType keyed by integer ID. Its columns hold a code, a
 * name, a description, a type link, an imported flag and XML parameters, plus an optional link to
 * another row of the same type. The static block runs after all field initializers and sets the
 * key and index. It then tells the stringifier framework how to show a calendar, by name and by
 * code, and registers CALENDAR_CODE as its functional key.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TMarketLocationType;

public class CalendarType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Calendar").setTableName("CALENDAR");
  /**
   * Read from the builder before any field is declared, so HOLIDAY_CALENDAR_ID below can link to
   * this very type without seeing null.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "CALENDAR_ID")
      .setNullAllowed(false)
      .asInteger();
  public static final LinkField CALENDAR_TYPE_ID = FieldFactory.init(builder, "calendarTypeId", "CALENDAR_TYPE_ID")
      .setNullAllowed(false)
      .asLink(TCalendarTypeType.INSTANCE);
  public static final StringField CALENDAR_CODE = FieldFactory.init(builder, "calendarCode", "CALENDAR_CODE")
      .asString(20);
  public static final StringField CALENDAR_NAME = FieldFactory.init(builder, "calendarName", "CALENDAR_NAME")
      .asString();
  public static final StringField CALENDAR_DESCRIPTION = FieldFactory.init(builder, "description", "CALENDAR_DESCRIPTION")
      .asString(255);
  /**
   * Required, defaulting to false when no value is given.
   */
  public static final BooleanField IS_IMPORTED = FieldFactory.init(builder, "isImported", "IS_IMPORTED")
      .setNullAllowed(false)
      .setDefaultValue(Boolean.FALSE)
      .asBoolean();
  public static final StringField PARAM_XML = FieldFactory.init(builder, "paramXml", "PARAM_XML")
      .asXml();
  /**
   * Self-link to another calendar row; nullable, so a calendar need not reference one.
   */
  public static final LinkField HOLIDAY_CALENDAR_ID = FieldFactory.init(builder, "holidayCalendarId", "HOLIDAY_CALENDAR_ID")
      .setNullAllowed(true)
      .asLink(INSTANCE);
  @Deprecated
  public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
      .setNullAllowed(true)
      .asLink(TCurrencyType.INSTANCE);
  @Deprecated
  public static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID")
      .setNullAllowed(true)
      .asLink(TMarketLocationType.INSTANCE);

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();
    // A null calendar shows as an empty string, and the special ID shows the text for the MoSet's
    // current locale. Any other calendar shows its CALENDAR_NAME.
    TypeStringifiers.setNamingField(builder, CALENDAR_NAME, (calendarMo, moSet) -> {
      if (calendarMo == null) {
        return "";
      }

      // -1000 stands for "all calendars"
      if (IntegerUtils.equals(-1000, calendarMo.get(ID))) {
        return ModelStringifier.getAllCalendars(moSet.getCurrentLocale());
      }

      return calendarMo.get(CALENDAR_NAME);
    });
    // The code field gives a second way to render a calendar, alongside the naming field above.
    TypeStringifiers.setCodeField(builder, CALENDAR_CODE);
    // Registers CALENDAR_CODE as the functional key, the field set that identifies a calendar
    // besides its numeric ID.
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{CALENDAR_CODE});
  }
}
