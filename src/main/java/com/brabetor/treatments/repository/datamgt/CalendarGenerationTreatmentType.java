/*
 * Describes the parameters of a calendar generation treatment and builds managed objects for it.
 * All static fields are created on one shared TreatmentTypeBuilder in textual order. The static
 * block then registers a functor, a category and signature 463, which maps each field to a
 * treatment parameter. createTreatmentMo writes the same signature id and fields into a new
 * managed object, and substitutes a sentinel when no calendar is given.
 */
package com.brabetor.treatments.repository.datamgt;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CalendarGenerationTreatmentType {
  /**
   * Sentinel that createTreatmentMo stores in CALENDAR_ID when it receives a null calendar id.
   */
  public final static int ALL_CALENDARS_ID = -1000;

  /**
   * Must stay above INSTANCE and the fields, because static initializers run top to bottom; moving
   * it lower would make them read a null builder.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("CalendarGenerationTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * Declared nullable, but createTreatmentMo never writes null here because it swaps in
   * ALL_CALENDARS_ID.
   */
  public static final LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID").setNullAllowed(true).asLink(CalendarType.INSTANCE);
  public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  public static final BooleanField REMAKE_CALCULATION = FieldFactory.init(builder, "remakeCalculation", "REMAKE_CALCULATION").asBoolean();
  public static final BooleanField ACCEPT_GAP = FieldFactory.init(builder, "acceptGap", "ACCEPT_GAP").asBoolean();

  static {
    TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(CALENDAR_ID, null, TechUnitRightType.CALENDAR,
        TreatmentDefinitionInstances.MO_CALENDAR_GENERATION));

    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CALENDAR_GENERATION, 2);

    // Runs after every field above has been initialized. The id 463 must match the signature id
    // that createTreatmentMo writes.
    TreatmentsUtils.registerNewSignature(463, INSTANCE)
                   .registerParam(CALENDAR_ID, TreatmentParameterInstances.CALENDAR_MO)
                   .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                   .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                   .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO)
                   .registerParam(ACCEPT_GAP, TreatmentParameterInstances.ACCEPT_CALENDAR_GENERATION_GAP_MO);
  }

  public static ManagedObject createTreatmentMo(Integer calendarIdParam, Date beginDate, Date endDate,
                                                        boolean remakeCalculation, boolean acceptGap) {
    Integer calendarId = calendarIdParam;
    // Example: createTreatmentMo(null, begin, end, false, true) stores -1000 as CALENDAR_ID, while
    // a calendar id of 7 is stored unchanged.
    if (calendarId == null) {
      calendarId = ALL_CALENDARS_ID;
    }

    return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 463)
                               .set(CALENDAR_ID, calendarId)
                               .set(BEGIN_DATE, beginDate)
                               .set(END_DATE, endDate)
                               .set(REMAKE_CALCULATION, Boolean.valueOf(remakeCalculation))
                               .set(ACCEPT_GAP, Boolean.valueOf(acceptGap))
                               .getMo();
  }
}
