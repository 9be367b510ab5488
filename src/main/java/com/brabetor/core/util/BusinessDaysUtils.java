package com.brabetor.core.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Contient un ensemble de fonctions utilitaires s'appuyant sur les cycles
 */
public class BusinessDaysUtils {


    public interface CalendarDays {
        //==== resolver par defaut
        CalendarDays WITHOUT = new CalendarDays() {

            @Override
            public boolean useCalendar() {
                return false;
            }

            @Override
            public boolean isOpenDay(Date day) {
                return false;
            }
        };

        /**
         *
         * @return true indique que le calendrier est utilisé. Si le test renvoi false, seuls les samedis et dimanches sont considérés non ouvrables <br/>
         * dans le cas inverse, le calcul test les jour non ouvrable de chaque jour à ajouter.
         */
        boolean useCalendar();

        boolean isOpenDay(Date day);
    }

    /**
     * Ajoute x jours ouvrables à la date en paramètre
     *
     * @param dateToUpdate  la date à mettre à jour
     * @param openDaysToAdd le nombre de jour à ajouter
     * @param calendarDays  le calendrier permettant de tester les jours ouvrables
     *
     * @return dateToUpdate à +x jours
     */
    public static Date addBusinessDays(Date dateToUpdate, int openDaysToAdd, CalendarDays calendarDays) {
        // The input Date is never modified; a new Date is always returned.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToUpdate);

        // Zero or a negative count returns the same instant unchanged.
        if (openDaysToAdd < 1) {
            return cal.getTime();
        }

        // Calendar mode counts only days the calendar declares open, one day at a time.
        if (calendarDays.useCalendar()) {
            int daysAdded = 0;
            int closedDays = 0;
            while (daysAdded != openDaysToAdd) {
                cal.add(Calendar.DATE, 1);

                if (calendarDays.isOpenDay(DateUtils.removeTimeFromDate(cal.getTime()))) {
                    daysAdded++;
                    closedDays = 0;
                } else {
                    closedDays++;
                    //==== une semaine entière fermée : on bascule sur le calcul sans calendrier
                    if (closedDays >= 7) {
                        // Seven closed days in a row is taken as an unusable calendar, so the
                        // whole count restarts from the original date using weekends only.
                        return addBusinessDays(dateToUpdate, openDaysToAdd, CalendarDays.WITHOUT);
                    }
                }
            }
        }
        else {
            for (int indexDay = 0; indexDay < openDaysToAdd; indexDay++) {
                cal.add(Calendar.DATE, 1);
                int dayofWeek = cal.get(Calendar.DAY_OF_WEEK);
                // Landing on Saturday jumps to Monday, and Sunday also moves to Monday. For
                // example, Friday plus 1 gives Monday.
                if (dayofWeek == Calendar.SATURDAY) {
                    cal.add(Calendar.DATE, 2);
                }
                else if (dayofWeek == Calendar.SUNDAY) {
                    cal.add(Calendar.DATE, 1);
                }
            }
        }

        return cal.getTime();
    }


    /**
     * Ajoute openHoursToAdd / 24 jours ouvrables à la date en paramètre, puis positionne l'heure à openHoursToAdd % 24.
     *
     * @param dateToUpdate   la date à mettre à jour
     * @param openHoursToAdd le nombre d'heure à ajouter
     * @param calendarDays   le calendrier permettant de tester les jours ouvrables
     *
     * @return la date calculée
     */
    public static Date addBusinessHours(Date dateToUpdate, int openHoursToAdd, CalendarDays calendarDays) {
        if (openHoursToAdd < 1) {
            return dateToUpdate;
        }

        // For example, 50 hours adds 2 business days and then sets the hour to 2. Minutes and
        // seconds are kept.
        dateToUpdate = addBusinessDays(dateToUpdate, openHoursToAdd / 24, calendarDays);

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToUpdate);
        cal.set(Calendar.HOUR_OF_DAY, openHoursToAdd % 24);
        return cal.getTime();
    }

    /**
     * @param dateInf      la date inférieure
     * @param dateSup      la date supérieure
     * @param calendarDays le calendrier permettant de tester les jours ouvrables
     *
     * @return le nombre de jours ouvrables entre deux dates, négatif si dateInf > dateSup
     */
    static int getBusinessDaysBetween(Date dateInf, Date dateSup, CalendarDays calendarDays) {

        // Whole days are taken from elapsed hours, so 47 hours counts as 1 day.
        int nbDaysBetween = DateUtils.hoursBetween(dateInf, dateSup) / 24;

        int signCoefficient = Integer.signum(nbDaysBetween);
        int absNbDayBetween = Math.abs(nbDaysBetween);

        Date minDate = DateUtils.minDate(dateInf, dateSup);
        Calendar cal = Calendar.getInstance();
        cal.setTime(minDate);
        int businessDaysBetween = 0;

        int closeDays = 0;
        // Counts from the day after the earlier date through the later one, so the start day
        // itself is excluded.
        for (int indexDay = 1; indexDay <= absNbDayBetween; indexDay++) {
            cal.add(Calendar.DATE, 1);

            if (calendarDays.useCalendar()) {
                if (calendarDays.isOpenDay(DateUtils.removeTimeFromDate(cal.getTime()))) {
                    businessDaysBetween++;
                    closeDays = 0;
                } else {
                    closeDays++;
                    if (closeDays >= 7) {
                        return getBusinessDaysBetween(dateInf, dateSup, CalendarDays.WITHOUT);
                    }
                }
            }
            else {
                int dayofWeek = cal.get(Calendar.DAY_OF_WEEK);
                if (dayofWeek != Calendar.SATURDAY && dayofWeek != Calendar.SUNDAY) {
                    businessDaysBetween++;
                }
            }
        }
        return businessDaysBetween * signCoefficient;
    }

    /**
     * On considère que toute journée est entièrement remplie.
     *
     * @param dateInf      la date inférieure
     * @param dateSup      la date supérieure
     * @param calendarDays le calendrier permettant de tester les jours ouvrables
     * @return le nombre d'heures ouvrables entre les deux dates, négatif si dateInf > dateSup
     */
    public static int getBusinessHoursBetween(Date dateInf, Date dateSup, CalendarDays calendarDays) {

        // Weekend dates are moved back to Saturday midnight, so that weekend hours count as
        // nothing.
        Date businessDateInf = resolveBusinessDay(dateInf);
        Date businessDateSup = resolveBusinessDay(dateSup);

        int businessDaysBetween = getBusinessDaysBetween(businessDateInf, businessDateSup, calendarDays);
        if (businessDaysBetween == 0) {
            //même jour
            return DateUtils.hoursBetween(dateInf, dateSup);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(businessDateInf);
        int hourInf = cal.get(Calendar.HOUR_OF_DAY);
        cal.setTime(businessDateSup);
        int hourSup = cal.get(Calendar.HOUR_OF_DAY);

        // Adjusts the day count when the end hour-of-day lies before the start hour, so that days
        // times 24 plus the hour difference gives the span.
        if (hourInf > hourSup && businessDaysBetween > 0) {
            businessDaysBetween++;
        }
        if (hourInf < hourSup && businessDaysBetween < 0) {
            businessDaysBetween--;
        }

        return businessDaysBetween * 24 + (hourSup - hourInf);
    }

    /**
     * Saturday becomes Saturday at 00:00; Sunday becomes the previous Saturday at 00:00; weekdays
     * are returned unchanged.
     */
    private static Date resolveBusinessDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayofWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayofWeek == Calendar.SATURDAY) {
            return DateUtils.removeTimeFromDate(date);
        } else if (dayofWeek == Calendar.SUNDAY) {
            return DateUtils.removeTimeFromDate(DateUtils.removeDaysFromDate(date, 1));
        }
        return date;

    }
}
