/*
 * Builds the D_TIME calendar table, one row per day keyed by the date. Each row holds the day,
 * ISO-style weekday, week, month and year, plus open-day data. Open days are decided only by
 * weekday: Monday to Friday are open, Saturday and Sunday closed. createInitialMos walks a single
 * GregorianCalendar day by day from January 1 of the begin year up to, but excluding, January 1 of
 * the end year. It recomputes the month-level values on each change of month. main writes those
 * rows as one XML file per year.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.util.DateUtils.format;

public class DTimeType {

    private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("DTime").setTableName("D_TIME");

    public final static ObjectType INSTANCE = builder.getObjectType();

    /**
     * The date itself is the primary key, set to midnight of each day.
     */
    public final static DateField ID = init(builder, "id", "DDAT_ID").setNullAllowed(false).asDate();

    public final static IntegerField DAY = init(builder, "day", "DATE_DAY").asInteger();

    public final static IntegerField WEEK = init(builder, "week", "DATE_WEEK").asInteger();

    public final static IntegerField MONTH = init(builder, "month", "DATE_MONTH").asInteger();

    public final static IntegerField YEAR = init(builder, "year", "DATE_YEAR").asInteger();

    /**
     * Holds OPEN_DAY_CST for weekdays and CLOSED_DAY_CST for weekends.
     */
    public final static StringField OPEN_DAY = init(builder, "openDay", "DATE_OPEN_DAY").asString(2);

    /**
     * Runs from 1 for Monday to 7 for Sunday.
     */
    public final static IntegerField DATE_DAY_IN_WEEK = init(builder, "dateDayInWeek", "DATE_DAY_IN_WEEK").asInteger();

    /**
     * Day of the month of the first weekday, which is always 1, 2 or 3.
     */
    public final static IntegerField FIRST_OPEN_DAY_IN_MONTH = init(builder, "firstOpenDayInMonth", "FIRST_OPEN_DAY_IN_MONTH").asInteger();

    public final static BooleanField LAST_OPEN_DAY_IN_MONTH_YN = init(builder, "lastOpenDayInMonthYn", "LAST_OPEN_DAY_IN_MONTH_YN").asBoolean();

    /**
     * Day of the month of the last weekday, which is the month length minus 0, 1 or 2.
     */
    public final static IntegerField LAST_OPEN_DAY_IN_MONTH = init(builder, "lastOpenDayInMonth", "LAST_OPEN_DAY_IN_MONTH").asInteger();

    public final static BooleanField LAST_DAY_IN_MONTH_YN = init(builder, "lastDayInMonth", "LAST_DAY_IN_MONTH_YN").asBoolean();

    public static final Integer IS_LAST_DAY_OF_MONTH = 1;

    public final static String OPEN_DAY_CST = "O";

    public final static String CLOSED_DAY_CST = "N";

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        builder.createIndex("D_TIME_INDEX1").add(ID).add(OPEN_DAY);
    }

    /**
     * Its constructor is private, so rows are only built by createInitialMos.
     */
    static class MoDTimeType extends WritableManagedObject {

        private MoDTimeType(
                Date ddatId,
                int dateDay,
                int dateWeek,
                int dateMonth,
                int dateYear,
                String dateOpenDay,
                int dateDayInWeek,
                int firstOpenDayInMonth,
                boolean lastOpenDayInMonthYn,
                int lastOpenDayInMonth,
                boolean lastDayInMonthYn) {
            super(DTimeType.INSTANCE);
            set(ID, ddatId);
            set(DAY, dateDay);
            set(WEEK, dateWeek);
            set(MONTH, dateMonth);
            set(YEAR, dateYear);
            set(OPEN_DAY, dateOpenDay);
            set(DATE_DAY_IN_WEEK, dateDayInWeek);
            set(FIRST_OPEN_DAY_IN_MONTH, firstOpenDayInMonth);
            set(LAST_OPEN_DAY_IN_MONTH_YN, lastOpenDayInMonthYn);
            set(LAST_OPEN_DAY_IN_MONTH, lastOpenDayInMonth);
            set(LAST_DAY_IN_MONTH_YN, lastDayInMonthYn);
        }
    }


    public static List<ManagedObject> createInitialMos() {
        // The end year is exclusive, so this covers 1979 through 2029.
        return createInitialMos(1979, 2030);
    }

    public static List<ManagedObject> createInitialMos(int beginYear, int endYear) {
        List<ManagedObject> initialMos = new ArrayList<ManagedObject>();

        // The end bound is taken before the week settings change. Both bounds are midnight in the
        // default time zone.
        GregorianCalendar calendar = new GregorianCalendar(endYear, Calendar.JANUARY, 1, 0, 0, 0);
        Date end = calendar.getTime();

        // Weeks start on Sunday and week 1 is the week holding January 1. So January 1 is always
        // week 1, and late December days sharing that week also report week 1.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);

        calendar.set(beginYear, Calendar.JANUARY, 1, 0, 0, 0);
        Date begin = calendar.getTime();


        // -1 matches no month, forcing month values to be computed on the first day.
        int currentMonth = -1;
        int firstOpenDayInMonth = 0;
        int lastOpenDayInMonth = 0;
        // If beginYear is not before endYear, the loop never runs and the list is empty.
        while (end.after(begin)) {
            int dateDay = calendar.get(Calendar.DAY_OF_MONTH);
            int dateWeek = calendar.get(Calendar.WEEK_OF_YEAR);
            int dateMonth = calendar.get(Calendar.MONTH) + 1;
            int dateYear = calendar.get(Calendar.YEAR);

            int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String dateOpenDay = getOpenDayCode(dayInWeek);
            // Monday is numbered 1 and Sunday 7
            int dateDayInWeek = getDateInWeek(dayInWeek);

            // Days advance one at a time from January 1, so the first day seen in each month is
            // the 1st. The helpers rely on that.
            if (currentMonth != dateMonth) {
                currentMonth = dateMonth;
                firstOpenDayInMonth = getFirstOpenDayInMonth(dayInWeek);
                // Passes the loop calendar, which getLastOpenDayInMonth copies rather than moves.
                lastOpenDayInMonth = getLastOpenDayInMonth(calendar);
            }
            // Example: in April 2000 the last open day is 28, so only April 28 gets true.
            boolean lastOpenDayInMonthYn = dateDay == lastOpenDayInMonth;
            // Compares with the real month length, e.g. 29 for February 2000.
            boolean lastDayInMonthYn = dateDay == calendar.getActualMaximum(Calendar.DATE);
            initialMos.add(new MoDTimeType(
                    begin,
                    dateDay,
                    dateWeek,
                    dateMonth,
                    dateYear,
                    dateOpenDay,
                    dateDayInWeek,
                    firstOpenDayInMonth,
                    lastOpenDayInMonthYn,
                    lastOpenDayInMonth,
                    lastDayInMonthYn));
            // Adding one day rolls over month and year ends, e.g. January 31 becomes February 1.
            calendar.add(Calendar.DATE, 1);
            begin = calendar.getTime();
        }
        return initialMos;
    }

    /**
     * Calendar numbers Sunday 1 to Saturday 7, so subtracting 1 gives Monday 1 to Saturday 6, and
     * Sunday is mapped to 7.
     */
    private static int getDateInWeek(int dayInWeek) {
        switch (dayInWeek) {
            case Calendar.SUNDAY:
                return 7;
            default:
                return dayInWeek - 1;
        }
    }

    private static String getOpenDayCode(int dayInWeek) {
        switch (dayInWeek) {
            case Calendar.SUNDAY:
            case Calendar.SATURDAY:
                return CLOSED_DAY_CST;
            default:
                return OPEN_DAY_CST;
        }
    }

    /**
     * Takes the weekday of the 1st. A Sunday 1st makes Monday the 2nd the first open day, and a
     * Saturday 1st makes it the 3rd.
     */
    private static int getFirstOpenDayInMonth(int dayInWeek) {
        switch (dayInWeek) {
            case Calendar.SUNDAY:
                return 2;
            case Calendar.SATURDAY:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Takes the weekday of the month's last day and steps back over a weekend. Example: April 2000
     * has 30 days, April 30 is a Sunday, so the result is 28.
     */
    private static int getLastOpenDayInMonth(Calendar calendar) {
        int maxDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A copy is used so the caller's calendar keeps its position in the month.
        GregorianCalendar tmpCal = new GregorianCalendar();
        tmpCal.setTimeInMillis(calendar.getTimeInMillis());
        tmpCal.set(Calendar.DAY_OF_MONTH, maxDaysInMonth);
        int dayInWeek = tmpCal.get(Calendar.DAY_OF_WEEK);
        switch (dayInWeek) {
            case Calendar.SUNDAY:
                return maxDaysInMonth - 2;
            case Calendar.SATURDAY:
                return maxDaysInMonth - 1;
            default:
                return maxDaysInMonth;
        }
    }

    public static void main(String[] args) throws Exception {
        // Writes Time-2000.xml through Time-2014.xml in the working directory.
        for (int beginYear = 2000; beginYear <= 2014; beginYear++) {
            createFile(beginYear);
        }
    }

    private static void createFile(int beginYear) throws IOException {
        File file = new File("Time-" + beginYear + ".xml");
        file.createNewFile();
        // FileWriter replaces any existing content of the file.
        FileWriter fileWriter = new FileWriter(file);
        // One year of rows, because the end year is exclusive.
        List<ManagedObject> initialMos = createInitialMos(beginYear, beginYear + 1);
        fileWriter.write("<dataset>\n");
        fileWriter.write("<params>\n");
        // Each attribute is written as " name='value'" with the value's string form.
        final String keyValue = " %s='%s'";

        for (ManagedObject initialMo : initialMos) {
            fileWriter.write("<time ");

            fileWriter.write(String.format(keyValue, "dateDayInWeek", initialMo.get(DATE_DAY_IN_WEEK)));
            fileWriter.write(String.format(keyValue, "day", initialMo.get(DAY)));
            fileWriter.write(String.format(keyValue, "firstOpenDayInMonth", initialMo.get(FIRST_OPEN_DAY_IN_MONTH)));
            // Writes the boolean as true or false.
            fileWriter.write(String.format(keyValue, "lastDayInMonth", initialMo.get(LAST_DAY_IN_MONTH_YN)));
            fileWriter.write(String.format(keyValue, "lastOpenDayInMonth", initialMo.get(LAST_OPEN_DAY_IN_MONTH)));
            fileWriter.write(String.format(keyValue, "month", initialMo.get(MONTH)));
            fileWriter.write(String.format(keyValue, "openDay", initialMo.get(OPEN_DAY)));
            fileWriter.write(String.format(keyValue, "week", initialMo.get(WEEK)));
            fileWriter.write(String.format(keyValue, "year", initialMo.get(YEAR)));
            // Writes the key date in DateUtils format.
            fileWriter.write(String.format(keyValue, "date", format(initialMo.get(ID))));

            fileWriter.write("/>\n");
            // Flushes after each row, so the rows already written reach the file if a later row
            // fails.
            fileWriter.flush();
        }

        fileWriter.write("</params>\n");
        fileWriter.write("</dataset>");
        // The writer is closed only when every row has been written.
        fileWriter.close();
    }
}
