package com.brabetor.client.datamgt.period.simulation;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.datamgt.operations.periodsetting.PeriodsSettingOperationContext;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Class for creating object types the results of the period setting simulation can be transformed into.
 *
 */
public class MonthTypeManager {

    /**
     * Keys for data attached to each day field: its date, whether it is a weekend, and its day
     * number.
     */
    private static final KeyInfo<Date> DAY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Boolean> WE = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Integer> DAY_ID = TypeKeyInfoGenerator.createKey();

    private final Date month;
    private final ObjectType type;
    private LongField idField;
    private LinkField periodIdField;
    private final Map<Date, BooleanField> fields = new HashMap<>();
    /**
     * Running id for generated objects; it is not reset, so repeated convert calls on one instance
     * keep giving new ids.
     */
    private int countMo = 0;

    private MonthTypeManager(Date month) {
        this.month = month;
        this.type = initObjectType();
    }

    private ObjectType initObjectType() {
        final ObjectTypeBuilder builder = new ObjectTypeBuilder("result"); //$NON-NLS-1$

        idField = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong(); //$NON-NLS-1$
        periodIdField = FieldFactory.init(builder, "periodId", "PERIOD_ID") //$NON-NLS-1$
                .setNullAllowed(false).asLink(TFrequencyType.INSTANCE);

        // Day numbers are one-based, so the first field is "day1".
        int dayOfTheMonth = 1;
        Date day = DateUtils.getFirstDayOfMonth(month);

        // one boolean field per day, from the first day of the month up to the given date
        while (DateUtils.isBeforeOrEquals(day, month)) {
            final String fieldName = "day" + dayOfTheMonth;
            final BooleanField booleanField = FieldFactory.init(builder, fieldName,
                    fieldName).setNullAllowed(false).setDefaultValue(false).asBoolean();
            booleanField.registerAdditionalData(DAY, day);
            booleanField.registerAdditionalData(DAY_ID, dayOfTheMonth);
            booleanField.registerAdditionalData(WE, DateUtils.isSaturday(day) || DateUtils.isSunday(day));
            fields.put(day, booleanField);

            day = DateUtils.addDays(day, 1);
            dayOfTheMonth++;
        }

        // The id field is the only key of the type.
        builder.addKey(idField);

        return builder.getObjectType();
    }

    public static MonthTypeManager init(Date month) {
        return new MonthTypeManager(month);
    }

    public ObjectType getType() {
        return this.type;
    }

    /**
     * Get the fields ordered by the day (date) they represent. They are keys of the Map.
     *
     * @return ordered by day list of fields
     */
    public Collection<BooleanField> getOrderedFields() {
        // Dates in a HashMap have no order, so they are sorted before mapping back to fields.
        return fields.keySet().stream().sorted().map(fields::get).collect(Collectors.toList());
    }

    /**
     * Get the field holding the period id of each generated Mo.
     *
     * @return the period id field
     */
    public LinkField getPeriodIdField() {
        return periodIdField;
    }

    /**
     * Return the number of the day represented by the Field.
     *
     * @param booleanField
     *            The field
     * @return its number
     */
    public static int getDayOfField(BooleanField booleanField) {
        return DAY_ID.getAdditionalData(booleanField);
    }

    public static boolean isWeekEnd(BooleanField booleanField) {
        return WE.getAdditionalData(booleanField);
    }

    public static Date getDateOfField(BooleanField booleanField) {
        return DAY.getAdditionalData(booleanField);
    }

    /**
     * Convert an PeriodsSettingOperationContext.Result into a MoList.
     * <p>
     * Each resulting Mo represent a period id (that can be found in the Result), and has its day fields set to true for the dates
     * the Result lists for that period.
     * </p>
     *
     * @param result
     *            The result of a Period Setting Simulation.
     * @return a MoList with all Mos that result from the period setting simulation.
     */
    public MoList convert(PeriodsSettingOperationContext.Result result) {
        final Map<Integer, ManagedObjectBuilder> buildersByperiodId = new HashMap<>();

        // Periods are sorted so ids are handed out in ascending period order.
        result.getEncounteredPeriods().stream().sorted().forEach(periodId -> {
            final ManagedObjectBuilder builder = ManagedObjectBuilder.init(type)
                    .set(idField, countMo++)
                    .set(periodIdField, periodId);
            buildersByperiodId.put(periodId, builder);
        });

        for (Map.Entry<Date, int[]> entry : result.getPeriodsByDate().entrySet()) {
            BooleanField booleanField = fields.get(entry.getKey());

            // Dates outside the month covered by this type are skipped.
            if (booleanField == null) {
                continue;
            }

            for (int periodId : entry.getValue()) {
                // Assumes every period listed for a date is also in the encountered periods;
                // otherwise there is no builder and a NullPointerException follows.
                final ManagedObjectBuilder builder = buildersByperiodId.get(periodId);
                builder.set(booleanField, true);
            }
        }

        // Output order follows the HashMap values, not the id order.
        return buildersByperiodId.values().stream().map(ManagedObjectBuilder::getMo).collect(Collectors.toCollection(MoList::new));
    }
}
