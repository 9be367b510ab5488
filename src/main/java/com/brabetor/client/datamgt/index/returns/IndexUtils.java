package com.brabetor.client.datamgt.index.returns;

import java.util.Calendar;
import java.util.Date;

/**
 * Utilities to compute dates for return over different month old
 */
class IndexUtils
{
    /**
     * Return date 'numberOfMonths' before date 'date'.<br>
     * If date is last day of month, we keep it as an end-of-month date
     *
     * @param date - the original date
     * @param numberOfMonths - the number of months
     * @return result date, number of months before date 'date'
     */
    public static Date selectedManyMonthsBefore(Date date, int numberOfMonths)
    {
        if (date == null)
        {
            return null;
        }
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        //Is last day of month ?
        boolean endOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.getActualMaximum(
	        Calendar.DAY_OF_MONTH);

        dateCalendar.add(Calendar.MONTH, - numberOfMonths);

        if (endOfMonth)
        {
            // Keeps month ends aligned: for 30 April minus 1 month, add gives 30 March and this
            // moves it to 31 March.
            dateCalendar.set(Calendar.DAY_OF_MONTH, dateCalendar.getActualMaximum(
	            Calendar.DAY_OF_MONTH));
        }

        return dateCalendar.getTime();
    }

    /**
     * Return date corresponding to the last year end in regard to 'date'
     *
     * @param date - the date
     * @return end of year in regard to 'date'
     */
    public static Date selectLastYearlyEndDate(Date date)
    {
        if (date == null)
        {
            return null;
        }
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Calendar highDate = Calendar.getInstance();

        // Time fields, milliseconds included, are zeroed; 15 March
        // 2021 gives 31 December 2020.
        highDate.set(dateCalendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31, 0, 0, 0);
        highDate.set(Calendar.MILLISECOND, 0);
        return highDate.getTime();
    }
}
